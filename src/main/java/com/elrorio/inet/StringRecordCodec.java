/*
 * Writes a ValueEvent as two tokens, the codec's name followed by the value, using strings[2] as
 * the delimiter argument. read accepts the input only when the first token equals the name
 * ignoring case, and then reads the value token. The name and help text come from the strings
 * table, and isFeature reports true.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.MessageCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StringRecordCodec implements MessageCodec
{
    // Decoded on class load.
    private static final String[] strings = {
        xorString(xorChars("")),
        xorString(xorChars("")),
        xorString(xorChars("")),
    };

    public String getName()
    {
        return strings[0];
    }

    public Class getMessageClass()
    {
        return ValueEvent.class;
    }

    public String getHelp()
    {
        return strings[1];
    }

    public boolean isFeature()
    {
        return true;
    }

    /**
     * A message that is not a ValueEvent throws ClassCastException, because there is no class
     * assertion here. The two writeToken calls differ only in their last flag, which is true for
     * the value token.
     */
    public void write(BaseRequest aMessage, OutputStream out) throws IOException
    {
        ValueEvent evt = (ValueEvent) aMessage;
        ProtocolIO.writeToken(getName(), strings[2], false, false, out);
        ProtocolIO.writeToken(evt.getValue(), strings[2], false, true, out);
    }

    /**
     * Returns null when the leading token names something else, and in that case no value token is
     * read.
     */
    public BaseRequest read(ServiceContext aCtx, InputStream in) throws IOException
    {
        if (!ProtocolIO.readToken(in, false, strings[2]).equalsIgnoreCase(getName()))
            return null;
        String value = ProtocolIO.readToken(in, true, strings[2]);
        return new ValueEvent(aCtx, value);
    }

    /**
     * Alters only a one-char input, XORing it with the same constant as xorString's last case,
     * before xorString runs.
     */
    private static char[] xorChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 'i';
        return chars;
    }

    /**
     * XORs each char with one of five constants chosen by index mod 5 and interns the result.
     */
    private static String xorString(char[] chars)
    {
        for (int i = 0, n = chars.length; i < n; ++i)
        {
            switch (i % 5)
            {
                case 0: {
                    chars[i] ^= '2';
                    break;
                }
                case 1: {
                    chars[i] ^= 'E';
                    break;
                }
                case 2: {
                    chars[i] ^= '\u0018';
                    break;
                }
                case 3: {
                    chars[i] ^= 'h';
                    break;
                }
                default: {
                    chars[i] ^= 'i';
                    break;
                }
            }
        }
        return new String(chars).intern();
    }
}
