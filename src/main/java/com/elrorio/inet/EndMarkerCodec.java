/*
 * Writes and reads the two-byte end-of-message marker. write checks the marker's class, then emits
 * the type code 0x45 followed by LF. read consumes only the LF byte and returns one shared
 * NoOpHandler. The IOException text MARKER is built once at class load by toXorChars and
 * decodeXor.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Concrete codec implementation responsible for tracking the end of a
 * message in the protocol stream.
 *
 * <p>The protocol expects that the end of a message in the stream is
 * delimited with a type code followed by the LF character.
 */

public final class EndMarkerCodec extends AbstractCodec2 {

    private static final byte TYPE_CODE = 0x45;
    private static final String MARKER = decodeXor(toXorChars(""));
    /**
     * Every successful read returns this same object rather than a new one.
     */
    private static final NoOpHandler INSTANCE = new NoOpHandler();

    // AbstractCodec2 implementation ---------------------------------------------------------------

    @Override
    public byte getTypeId() {
        return TYPE_CODE;
    }

    @Override
    public Class getMessageClass() {
        return NoOpHandler.class;
    }

    @Override
    public ProtocolMarker read(InputStream inputStream) throws IOException {
        int i = inputStream.read();
        // Exactly one byte is read. End of stream (-1) or any byte other than LF (0x0A) fails with
        // MARKER as the message.
        if (i == -1 || i != 0xA) {
            throw new IOException(MARKER);
        }
        return INSTANCE;
    }

    @Override
    public void write(ProtocolMarker protocolMarker, OutputStream outputStream) throws IOException {
        // checkClass comes from AbstractCodec2 and runs before any byte reaches the stream.
        checkClass(protocolMarker);
        byte[] bytes = {TYPE_CODE, 0xA};
        outputStream.write(bytes);
    }

    // Utility methods -----------------------------------------------------------------------------

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x23);
        }
        return chars;
    }

    /**
     * XORs each char in place with a mask chosen by its index modulo 5, then returns the interned
     * String; for example, index 6 gives 6 % 5 = 1 and uses 0x2B.
     */
    private static String decodeXor(char[] chars) {
        char[] copy = chars;
        for (int i = 0, length = copy.length; i < length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 0x16;
                    break;
                case 1:
                    mask = 0x2B;
                    break;
                case 2:
                    mask = 0x73;
                    break;
                case 3:
                    mask = 0x05;
                    break;
                default:
                    mask = 0x23;
                    break;
            }
            copy[i] = (char) (copy[i] ^ mask);
        }
        return new String(copy).intern();
    }
}
