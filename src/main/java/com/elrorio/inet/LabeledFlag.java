/*
 * Immutable pair of a label and a boolean, with a binary form. The label's bytes, encoded in the
 * charset named by charsetName, are written through ByteArrayCodec, and the flag follows through
 * BooleanValue. readFrom and writeTo use the same order and the same charset, so output from
 * writeTo can be read back with readFrom.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LabeledFlag {
    public static int instanceCount = 0;
    /**
     * Charset name decoded once at class load and used both to encode and to decode the label.
     */
    private static final String charsetName = xorDecode(toXorChars(""));
    private final String label;
    private final boolean flag;

    public static LabeledFlag readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        // The label bytes must come before the flag in the stream, and they are decoded with the
        // same charset that writeTo uses for encoding.
        String label = new String(ByteArrayCodec.read(in), charsetName);
        boolean value = BooleanValue.readBool(in);
        return new LabeledFlag(label, value);
    }

    public LabeledFlag(String label, boolean flag) {
        // A null label is rejected, so getLabel and toString have a label to return.
        Assert.notNull(label);
        this.label = label;
        this.flag = flag;
    }

    public String getLabel() {
        return label;
    }

    public boolean isFlag() {
        return flag;
    }

    public void writeTo(OutputStream out) throws IOException {
        Assert.notNull(out);
        ByteArrayCodec.write(label.getBytes(charsetName), out);
        BooleanValue.writeBool(flag, out);
    }

    @Override
    public String toString() {
        return label;
    }

    private static char[] toXorChars(String s) {
        char[] value = s.toCharArray();
        // Only a one-char input is XORed here before xorDecode.
        if (value.length == 1) {
            value[0] ^= 88;
        }
        return value;
    }

    // XOR-decodes the char array with a five-byte repeating key.
    private static String xorDecode(char[] value) {
        int length = value.length;

        for (int i = 0; i < length; i++) {
            int key = switch (i % 5) {
                case 0 -> 103;
                case 1 -> 14;
                case 2 -> 74;
                case 3 -> 99;
                default -> 88;
            };

            // Each char is XORed in place with the key for its index mod 5.
            value[i] = (char) (value[i] ^ key);
            length = value.length;
        }

        return new String(value).intern();
    }
}
