/*
 * Writes a LogEvent as three tokens: the codec's name, the formatted date and the description.
 * read checks that the first token matches the name ignoring case, parses the date token and then
 * reads the description. The patterns, name, help text and delimiter come from the strings table,
 * and isFeature reports true.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.MessageCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class TimestampedRecordCodec implements MessageCodec
{
    // Decoded on class load.
    private static final String[] strings = {
        xorString(xorChars("")),
        xorString(xorChars("")),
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
        return LogEvent.class;
    }

    public String getHelp()
    {
        return strings[3];
    }

    public boolean isFeature()
    {
        return true;
    }

    /**
     * Both data tokens pass true as the last flag, while the name token passes false; the date is
     * taken already formatted from the event.
     */
    public void write(BaseRequest aMessage, OutputStream out) throws IOException
    {
        LogEvent evt = (LogEvent) aMessage;
        ProtocolIO.writeToken(getName(), strings[4], false, false, out);
        ProtocolIO.writeToken(evt.getFormattedDate(), strings[4], false, true, out);
        ProtocolIO.writeToken(evt.getDescription(), strings[4], false, true, out);
    }

    /**
     * Returns null when the first token names another codec. Otherwise the tokens are read in
     * write order, and only the description token passes true as the second argument.
     */
    public BaseRequest read(ServiceContext aCtx, InputStream in) throws IOException
    {
        if (!ProtocolIO.readToken(in, false, strings[4]).equalsIgnoreCase(getName()))
            return null;

        String dateStr = ProtocolIO.readToken(in, false, strings[4]);
        Date date = parseDate(dateStr);
        String desc = ProtocolIO.readToken(in, true, strings[4]);
        return new LogEvent(aCtx, date, desc);
    }

    /**
     * Tries pattern strings[1] first and then strings[2]. If neither parses, it returns null
     * rather than throwing, so the resulting LogEvent carries a null date. A new SimpleDateFormat
     * is made on each call, so no formatter instance is shared between threads.
     */
    private Date parseDate(String dateStr) throws IOException
    {
        try
        {
            return new SimpleDateFormat(strings[1]).parse(dateStr);
        }
        catch (ParseException e)
        {
            try
            {
                return new SimpleDateFormat(strings[2]).parse(dateStr);
            }
            catch (ParseException e1)
            {
                return null;
            }
        }
    }

    /**
     * Alters only a one-char input, XORing it with the same constant as xorString's last case,
     * before xorString runs.
     */
    private static char[] xorChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 'H';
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
                    chars[i] ^= '\u0011';
                    break;
                }
                case 1: {
                    chars[i] ^= '3';
                    break;
                }
                case 2: {
                    chars[i] ^= 'X';
                    break;
                }
                case 3: {
                    chars[i] ^= '\\';
                    break;
                }
                default: {
                    chars[i] ^= 'H';
                    break;
                }
            }
        }
        return new String(chars).intern();
    }
}
