/*
 * Writes a SimpleEvent as a single token holding this codec's name. On read, it accepts the input
 * only when the next token equals that name ignoring case, and otherwise returns null. The name,
 * help text, assertion message and the delimiter argument passed to ProtocolIO all come from the
 * strings table, which is built once when the class loads. The message has no fields, and
 * isFeature reports false.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.MessageCodec;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class EmptyRecordCodec implements MessageCodec
{
    // Decoded on class load.
    private static final String[] strings = {
        xorString(xorChars("")),
        xorString(xorChars("")),
        xorString(xorChars("")),
        xorString(xorChars("")),
    };

    public String getName()
    {
        return strings[3];
    }

    public Class getMessageClass()
    {
        return SimpleEvent.class;
    }

    public String getHelp()
    {
        return strings[2];
    }

    public boolean isFeature()
    {
        return false;
    }

    public void write(BaseRequest aMessage, OutputStream out) throws IOException
    {
        // Only the exact SimpleEvent class passes, because a subclass fails this class-equality
        // assertion, which reports strings[1].
        Assert.areEqual(aMessage.getClass(), getMessageClass(), strings[1]);
        ProtocolIO.writeToken(getName(), strings[0], false, false, out);
    }

    public BaseRequest read(ServiceContext aCtx, InputStream in) throws IOException
    {
        // Returning null rather than throwing lets the caller treat the token as belonging to
        // another codec.
        if (!ProtocolIO.readToken(in, false, strings[0]).equalsIgnoreCase(getName()))
            return null;
        return new SimpleEvent(aCtx);
    }

    /**
     * Alters only a one-char input, XORing it with the same constant used by xorString's last
     * case, before xorString runs.
     */
    private static char[] xorChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 27;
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
                    chars[i] ^= '6';
                    break;
                }
                case 1: {
                    chars[i] ^= 27;
                    break;
                }
                case 2: {
                    chars[i] ^= 20;
                    break;
                }
                case 3: {
                    chars[i] ^= '{';
                    break;
                }
                default: {
                    chars[i] ^= 27;
                    break;
                }
            }
        }
        return new String(chars).intern();
    }
}
