/*
 * Message with type 61 that carries an ordered list of response strings. readFrom parses the body
 * as a count followed by that many byte strings, each turned into text with labels[0] as the
 * charset name. writeTo emits the header through Message.writeTo and then the same layout, so the
 * two methods mirror each other. The array is cloned on the way in and on the way out, so callers
 * cannot change an instance's responses.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class KeyboardInteractiveResponse extends Message {

    public final static int MESSAGE_ID = 61;

    private final String[] responses;
    private static final String[] labels = {fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")), fromXorChars(toXorChars(""))};

    public static KeyboardInteractiveResponse readFrom(
            InputStream in) throws IOException
    {
        Assert.notNull(in);
        int count = LongCodec.readCount(in);
        // Negative counts are rejected before the loop runs. A count of zero yields a response
        // with an empty array.
        if (count < 0) {
            throw new IOException("Invalid response count: " + count);
        }
        List<String> responses = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            responses.add(
                new String(ByteArrayCodec.readBytes(in), labels[0]));
        }
        return new KeyboardInteractiveResponse(
                responses.toArray(new String[responses.size()]));
    }

    public KeyboardInteractiveResponse(String[] responses) {
        super(MESSAGE_ID);
        Assert.notNull(responses);
        // A shallow clone is enough because String elements cannot be changed.
        this.responses = (String[]) responses.clone();
    }

    public String[] getResponses() {
        return (String[]) responses.clone();
    }

    public void writeTo(OutputStream out) throws IOException {
        Assert.notNull(out);
        super.writeTo(out);
        // This count is what readFrom reads back before its loop.
        LongCodec.writeCount(responses.length, out);
        for (int i = 0; i < responses.length; i++) {
            ByteArrayCodec.writeBytes(responses[i].getBytes(labels[0]), out);
        }
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        // The separator goes only between entries: three responses give caption, r1, sep, r2, sep,
        // r3.
        buffer.append(labels[1]);
        for (int i = 0; i < responses.length; i++) {
            buffer.append(responses[i]);
            if (i < responses.length - 1) {
                buffer.append(labels[2]);
            }
        }
        return buffer.toString();
    }

    private static char[] toXorChars(final String value) {
        final char[] result = value.toCharArray();
        if (result.length == 1) result[0] ^= 16;
        return result;
    }

    // Unmasks a string constant with a rotating XOR key.
    private static String fromXorChars(final char[] string) {
        final char[] buffer = string;
        for (int i = 0, length; (length = string.length) > i; ++i) {
            buffer[i] ^= (i % 5) == 0 ? 62 : (i % 5) == 1 ? 40 : (i % 5) == 2 ? 6 : (i % 5) == 3 ? 101 : 16;
        }
        return new String(buffer).intern();
    }

}
