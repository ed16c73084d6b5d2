/*
 * Codec that turns a ClosedEvent into a single protocol token on an OutputStream and reads it back
 * from an InputStream. write first checks that the message's exact class is the one this codec
 * handles, then emits the codec name as a token. read reads one token and builds a ClosedEvent
 * bound to the given context only when the token matches the name. The text constants are built
 * once, at class load, by toChars then decode.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.MessageCodec;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ClosedEventFormat implements MessageCodec {

    private static final String[] strings = new String[]{
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))
    };

    public String getName() {
        return strings[3];
    }

    public Class getMessageClass() {
        return ClosedEvent.class;
    }

    public String getHelp() {
        return strings[2];
    }

    public boolean isFeature() {
        return false;
    }

    public void write(final BaseRequest response, final OutputStream out) throws IOException {
        Assert.areEqual(response.getClass(), getMessageClass(), strings[0]);
        ProtocolIO.writeToken(getName(), strings[1], false, false, out);
    }

    public BaseRequest read(final ServiceContext context, final InputStream in) throws IOException {
        final String name = ProtocolIO.readToken(in, false, strings[1]);
        // A token that differs from the name in more than letter case gives null instead of an
        // exception.
        if (!name.equalsIgnoreCase(getName())) {
            return null;
        }
        return new ClosedEvent(context);
    }

    private static String decode(final char[] chars) {
        for (int i = 0, n = chars.length; i < n; ++i) {
            // Each char is XORed with one of five keys picked by its index modulo 5, so index 7
            // uses the key for case 2; the result is interned.
            chars[i] ^= (char) switch (i % 5) {
                case 0 -> 0x41;
                case 1 -> 0x4f;
                case 2 -> 0x09;
                case 3 -> 0x63;
                default -> 0x34;
            };
        }
        return new String(chars).intern();
    }

    private static char[] toChars(final String string) {
        final char[] chars = string.toCharArray();
        // A one-char string gets an extra XOR with the key that decode uses for index 4; longer
        // strings reach decode unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x34;
        }
        return chars;
    }
}
