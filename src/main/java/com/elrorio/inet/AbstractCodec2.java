package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class AbstractCodec2 {

    public static boolean singleByteRead;
    protected static final String SPACE = " ";
    protected static final String CHARSET = xor(toChars(""));
    protected static final char NEWLINE = (char) 10;
    private static final String errorMessage = xor(toChars(""));

    public abstract byte getTypeId();

    public abstract Class getMessageClass();

    public abstract ProtocolMarker read(InputStream istream) throws IOException;

    public abstract void write(ProtocolMarker message, OutputStream ostream) throws IOException;

    protected String readLine(InputStream istream) throws IOException {
        boolean singleByteRead = AbstractCodec2.singleByteRead;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int i;
        while ((i = istream.read()) > -1 && i != 10) {
            baos.write(i);
            if (singleByteRead) {
                break;
            }
        }
        return new String(baos.toByteArray(), CHARSET);
    }

    protected void checkClass(ProtocolMarker message) {
        Assert.areEqual(message.getClass(), getMessageClass(), errorMessage);
    }

    private static char[] toChars(String s) {
        char[] a = s.toCharArray();
        if (a.length == 1) {
            a[0] ^= '!';
        }
        return a;
    }

    private static String xor(char[] a) {
        for (int i = 0, n = a.length; i < n; i++) {
            char c = a[i];
            switch (i % 5) {
                case 0:
                    c ^= 't';
                    break;
                case 1:
                    c ^= '\r';
                    break;
                case 2:
                    c ^= '\u0002';
                    break;
                case 3:
                    c ^= '\u0003';
                    break;
                default:
                    c ^= '!';
            }
            a[i] = c;
        }
        return new String(a).intern();
    }
}
