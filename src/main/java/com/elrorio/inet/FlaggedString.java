package com.elrorio.inet;

import com.elrorio.inet.message.BaseResponse;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FlaggedString extends PlainRequest {

    private static final String label = decodeString(decodeChars(""));

    private final Flags flags;

    public FlaggedString(String value, Flags flags) {
        super(value);

        Assert.notNull(flags);

        this.flags = flags;
    }

    public static BaseResponse readFrom(InputStream is, String encoding) throws IOException {
        long sequence = LongCodec.readUnsigned(is);
        BaseResponse record = new FlaggedString(
                ByteArrayCodec.readString(is, encoding),
                (Flags) Flags.readFrom(is, encoding));

        record.setRequestId(sequence);

        return record;
    }

    public Flags getFlags() {
        return flags;
    }

    @Override
    public void writeTo(OutputStream os, String encoding) throws IOException {
        super.writeTo(os, encoding);

        flags.writeTo(os);
    }

    @Override
    public String toString() {
        StringBuffer value = new StringBuffer(super.toString());

        value.append(label).append(flags);

        return value.toString();
    }

    private static char[] decodeChars(String masked) {
        final char[] maskedChars = masked.toCharArray();

        if (maskedChars.length == 1) {
            maskedChars[0] ^= 65;
        }

        return maskedChars;
    }

    private static String decodeString(char[] maskedChars) {
        for (int i = 0, len = maskedChars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    maskedChars[i] ^= 37;
                    break;
                case 1:
                    maskedChars[i] ^= 40;
                    break;
                case 2:
                    maskedChars[i] ^= 74;
                    break;
                case 3:
                    maskedChars[i] ^= 102;
                    break;
                default:
                    maskedChars[i] ^= 65;
                    break;
            }
        }

        return new String(maskedChars).intern();
    }
}
