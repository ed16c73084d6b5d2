package com.elrorio.inet;

import com.elrorio.inet.message.BaseResponse;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FlaggedStringMessage extends PathMessage2 {

    private final Flags flags;
    private static final String errorMessage = xor(toChars(""));

    public static BaseResponse readFrom(InputStream stream, String charset) throws IOException {
        long sequenceNumber = LongCodec.readUint32(stream);
        String path = ByteArrayCodec.readString(stream, charset);
        Flags flags = (Flags) Flags.read(stream, charset);
        BaseResponse message = new FlaggedStringMessage(path, flags);
        message.setRequestId(sequenceNumber);
        return message;
    }

    public FlaggedStringMessage(String path, Flags flags) {
        super(path);
        Assert.notNull(flags);
        this.flags = flags;
    }

    public Flags getFlags() {
        return flags;
    }

    @Override
    public void writeTo(OutputStream stream, String charSet) throws IOException {
        super.writeTo(stream, charSet);
        flags.writeTo(stream);
    }

    @Override
    public String toString() {
        return super.toString() + errorMessage + flags;
    }

    private static char[] toChars(String s) {
        char[] a = s.toCharArray();
        if (a.length == 1) {
            a[0] ^= '2';
        }
        return a;
    }

    private static String xor(char[] a) {
        for (int i = 0, n = a.length; i < n; i++) {
            char c = a[i];
            switch (i % 5) {
                case 0:
                    c ^= '\u0011';
                    break;
                case 1:
                    c ^= 'Y';
                    break;
                case 2:
                    c ^= '\'';
                    break;
                case 3:
                    c ^= 'b';
                    break;
                default:
                    c ^= '2';
            }
            a[i] = c;
        }
        return new String(a).intern();
    }
}
