package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TripleLongCodec implements MessageSerializer {

    private static final String[] strings = new String[]{
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))};

    public String getName() {
        return strings[1];
    }

    public Class[] getSupportedClasses() {
        return new Class[]{RangeCommand.class};
    }

    public void write(CountedMessage message, OutputStream os) throws IOException {
        Assert.areEqual(message.getClass(), RangeCommand.class, strings[0]);
    }

    public CountedMessage read(ServiceContext ctx, long code, long pack, long length,
                               InputStream is) throws IOException {
        return new RangeCommand(ctx, code, pack, length);
    }

    private static char[] decodeChars(String masked) {
        char[] maskedChars = masked.toCharArray();

        if (maskedChars.length == 1) {
            maskedChars[0] ^= 39;
        }

        return maskedChars;
    }

    private static String decodeString(char[] maskedChars) {
        for (int i = 0, len = maskedChars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    maskedChars[i] ^= 26;
                    break;
                case 1:
                    maskedChars[i] ^= 36;
                    break;
                case 2:
                    maskedChars[i] ^= 73;
                    break;
                case 3:
                    maskedChars[i] ^= 97;
                    break;
                default:
                    maskedChars[i] ^= 39;
                    break;
            }
        }

        return new String(maskedChars).intern();
    }
}
