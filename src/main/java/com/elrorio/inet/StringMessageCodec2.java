/*
 * Encodes a NamedValue as the type byte 0x01, then the value's bytes in the configured charset,
 * then a line feed. read builds a NamedValue from the line returned by the inherited readLine.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StringMessageCodec2 extends AbstractCodec2
{
    /**
     * Written as the first byte of every encoded message and also returned as the type id.
     */
    private static final byte typeCode = 0x01;
    /**
     * This charset name is handed to String.getBytes in write, and an unsupported name makes write
     * throw UnsupportedEncodingException.
     */
    private static final String charset = decodeXor(toXorChars(""));

    @Override
    public byte getTypeId()
    {
        return typeCode;
    }

    @Override
    public Class getMessageClass()
    {
        return NamedValue.class;
    }

    @Override
    public ProtocolMarker read(InputStream in) throws IOException
    {
        String line = readLine(in);
        return new NamedValue(line);
    }

    /**
     * Builds a single array two bytes longer than the contents so the stream receives one write.
     * For 3 value bytes the array is 5 long: the type at index 0, contents at indexes 1 to 3, and
     * 0x0A at index 4.
     */
    @Override
    public void write(ProtocolMarker message, OutputStream out) throws IOException
    {
        checkClass(message);
        byte[] contents = ((NamedValue) message).getValue().getBytes(charset);
        byte[] formatted = new byte[contents.length + 2];
        formatted[0] = typeCode;
        System.arraycopy(contents, 0, formatted, 1, contents.length);
        formatted[formatted.length - 1] = 0x0A;
        out.write(formatted);
    }

    /**
     * Alters only a one-char input, XORing it with the same constant as decodeXor's last case,
     * before decodeXor runs.
     */
    private static char[] toXorChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= '/';
        return chars;
    }

    /**
     * XORs each char with one of five constants chosen by index mod 5 and interns the result.
     */
    private static String decodeXor(char[] chars)
    {
        for (int i = 0, n = chars.length; i < n; ++i)
        {
            switch (i % 5)
            {
                case 0: {
                    chars[i] ^= '5';
                    break;
                }
                case 1: {
                    chars[i] ^= '\'';
                    break;
                }
                case 2: {
                    chars[i] ^= 23;
                    break;
                }
                case 3: {
                    chars[i] ^= '9';
                    break;
                }
                default: {
                    chars[i] ^= '/';
                    break;
                }
            }
        }
        return new String(chars).intern();
    }
}
