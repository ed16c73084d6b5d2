package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PacketWithHeader extends NameEntry {

    private static final String[] labels = new String[]{
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))};

    public PacketWithHeader(byte[] path, FileAttributes options) {
        super(path, path, options);
    }

    public static NameEntry readFrom(InputStream is, String encoding) throws IOException {
        Assert.notNull(is);

        byte[] path = ByteArrayCodec.read(is);
        FileAttributes options = (FileAttributes) FileAttributes.readFrom(is, encoding);

        return new PacketWithHeader(path, options);
    }

    @Override
    public void writeTo(OutputStream os, String encoding) throws IOException {
        Assert.notNull(os);

        ByteArrayCodec.write(getBytes(), os);
        getAttrs().write(os, encoding);
    }

    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        buf.append(labels[0]).append(new String(getBytes()));
        buf.append(labels[1]).append(getAttrs());
        return buf.toString();
    }

    private static char[] decodeChars(String masked) {
        final char[] maskedChars = masked.toCharArray();

        if (maskedChars.length == 1) {
            maskedChars[0] ^= 127;
        }

        return maskedChars;
    }

    private static String decodeString(char[] maskedChars) {
        for (int i = 0, len = maskedChars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    maskedChars[i] ^= 91;
                    break;
                case 1:
                    maskedChars[i] ^= 85;
                    break;
                case 2:
                    maskedChars[i] ^= 49;
                    break;
                case 3:
                    maskedChars[i] ^= 22;
                    break;
                default:
                    maskedChars[i] ^= 127;
                    break;
            }
        }

        return new String(maskedChars).intern();
    }
}
