/*
 * Holds an immutable text message and its language tag under message id 53. Both travel on streams
 * as two byte fields in that order, each converted with a charset name from the class's decoded
 * string table.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class BannerMessage extends Message {

    public final static int messageId = 53;
    private final String message;
    private final String languageTag;

    /**
     * Entries 0 to 2 label the toString output. Entries 3 and 4 name the charsets for the message
     * and the tag.
     */
    private final static String[] encodedStrings = {decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),


    };

    /**
     * Reads only the two fields and none of what super.writeTo emits, so the stream must already
     * be positioned past that part. An unknown charset name surfaces as an IOException from the
     * String constructor.
     */
    public static BannerMessage readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        String message = new String(ByteArrayCodec.readBytes(in), encodedStrings[3]);
        String languageTag = new String(ByteArrayCodec.readBytes(in), encodedStrings[4]);
        return new BannerMessage(message, languageTag);
    }

    /**
     * Both fields must be non-null; an empty message or tag is allowed.
     */
    public BannerMessage(String message, String languageTag) {
        super(messageId);
        Assert.notNull(message);
        Assert.notNull(languageTag);
        this.message = message;
        this.languageTag = languageTag;
    }

    public String getMessage() {
        return this.message;
    }

    public String getLanguageTag() {
        return this.languageTag;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        ByteArrayCodec.writeBytes(this.message.getBytes(encodedStrings[3]), out);
        ByteArrayCodec.writeBytes(this.languageTag.getBytes(encodedStrings[4]), out);
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(encodedStrings[0]);
        buffer.append(encodedStrings[1]).append(this.message);
        buffer.append(encodedStrings[2]).append(this.languageTag).append("");
        return buffer.toString();
    }


    /**
     * Only a one-character input changes, XOR-ed with 'k'.
     */
    private static char[] toXorChars(String s) {
        char[] cs = s.toCharArray();

        if (cs.length == 1) {
            cs[0] = (char) (cs[0] ^ 'k');
        }

        return cs;
    }

    // XOR-decodes the characters with a repeating five-value key.
    private static String decodeString(char[] cs) {
        // Character i uses key i mod 5, so index 6 takes 53 and index 9 takes 107.
        int length = cs.length;
        for (int i = 0; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 52;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 86;
                    break;
                case 3:
                    key = 116;
                    break;
                default:
                    key = 107;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }

        return new String(cs).intern();
    }

}
