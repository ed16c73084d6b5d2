/*
 * Codec for type id 82 that maps that id to PlainMessage and moves no payload bytes in either
 * direction. writeMessage only checks that the message's class equals PlainMessage and writes
 * nothing. readMessage ignores the stream and builds a new PlainMessage bound to the given
 * context.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class PacketCodec implements MessageCodec2 {

    private static final String assertMessage;

    static {
        assertMessage = unscrambleString(scrambleChars(""));
    }

    public int getTypeId() {
        return 82;
    }

    /**
     * The single class listed here is the one writeMessage's check accepts.
     */
    public Class[] getMessageClasses() {
        return new Class[] { PlainMessage.class };
    }

    public void writeMessage(CountedMessage message, OutputStream outputStream) throws IOException {
        Assert.areEqual(message.getClass(), PlainMessage.class, assertMessage);
    }

    /**
     * The stream is left untouched, so any bytes following the type id remain for the next reader.
     */
    public CountedMessage readMessage(ServiceContext context, InputStream inputStream) throws IOException {
      return new PlainMessage(context);
    }

    private static char[] scrambleChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            int index = 0;
            c[index] = (char) (c[index] ^ 112);
        }
        return c;
    }

    /**
     * The keys for indices 3 and 4 coincide here. Each character is XORed in place by index modulo
     * 5, then the result is interned.
     */
    private static String unscrambleString(char[] chars) {
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 56);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 103);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 67);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 112);
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 112);
                    break;
            }
        }
        return new String(chars).intern();
    }
}
