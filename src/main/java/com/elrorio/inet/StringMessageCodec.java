/*
 * Binary codec for NamedValue2 messages, identified by type byte 2. write frames the value as one
 * array: the type byte, then the value encoded with charsetName, then a newline byte, all sent in
 * a single write call. read takes one line through the inherited readLine and wraps it in a new
 * NamedValue2.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StringMessageCodec extends AbstractCodec2 {
    private static final byte typeId = 2;
    private static final String charsetName = xorDecode(toXorChars(""));

    public StringMessageCodec() {
    }

    @Override
    public byte getTypeId() {
        // Returns the literal 2, matching typeId and the first byte that write emits.
        return 2;
    }

    @Override
    public Class getMessageClass() {
        return NamedValue2.class;
    }

    @Override
    public ProtocolMarker read(InputStream input) throws IOException {
        String value = readLine(input);
        return new NamedValue2(value);
    }

    // Writes the type byte, the encoded value and a trailing newline.
    @Override
    public void write(ProtocolMarker message, OutputStream output) throws IOException {
        checkClass(message);
        byte[] value = ((NamedValue2) message).getValue().getBytes(charsetName);
        // The two extra slots hold the type byte and the newline; for example, a 3-byte value
        // gives a 5-byte array with the type at 0, the value at 1 to 3 and the newline at 4.
        byte[] out = new byte[value.length + 1 + 1];
        out[0] = 2;
        System.arraycopy(value, 0, out, 1, value.length);
        out[out.length - 1] = 10;
        output.write(out);
    }

    private static char[] toXorChars(String s) {
        char[] value = s.toCharArray();
        // Only a one-char input is XORed here before xorDecode.
        if (value.length == 1) {
            value[0] ^= 106;
        }
        return value;
    }

    // XOR-decodes the char array with a five-byte repeating key.
    private static String xorDecode(char[] value) {
        int length = value.length;

        for (int i = 0; i < length; i++) {
            int key = switch (i % 5) {
                case 0 -> 36;
                case 1 -> 83;
                case 2 -> 4;
                case 3 -> 63;
                default -> 106;
            };

            // Each char is XORed in place with the key for its index mod 5.
            value[i] = (char) (value[i] ^ key);
            length = value.length;
        }

        return new String(value).intern();
    }
}
