/*
 * A response with type id 104 that carries an ordered list of NameEntry objects. readFrom reads a
 * long tag, an int count and then that many entries in the given charset, and sets the tag as the
 * request id. writeTo writes the base response fields, then the entry count and each entry.
 * toString renders the entries as a list with a separator between neighbours.
 */
package com.elrorio.inet;

import com.elrorio.inet.message.BaseResponse;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NameListMessage extends BaseResponse
{
    /**
     * Equal to the value passed to super in the constructor.
     */
    public static final int typeId = 104;
    /**
     * Filled by copying the constructor argument, so later changes to the caller's list do not
     * show here.
     */
    private final List names = new ArrayList();
    // Decoded on class load.
    private static final String[] strings = {
        xorString(xorChars("")),
        xorString(xorChars("")),
        xorString(xorChars("")),
    };

    /**
     * A count of zero or less yields an empty list, because the loop body never runs. The tag is
     * applied through setRequestId after construction.
     */
    public static BaseResponse readFrom(InputStream in, String charset) throws IOException
    {
        boolean tmp = ArchiveFile.flagSet;
        long tag = LongCodec.readLong(in);
        List tmpNames = new ArrayList();
        int size = LongCodec.readInt(in);
        for (int i = 0; i < size; ++i)
        {
            tmpNames.add(NameEntry.readFrom(in, charset));
            if (tmp) break;
        }
        BaseResponse response = new NameListMessage(tmpNames);
        response.setRequestId(tag);
        return response;
    }

    /**
     * A null list fails the Assert; the list's elements are copied in their order.
     */
    public NameListMessage(List names)
    {
        super(104);
        Assert.notNull(names);
        this.names.addAll(names);
    }

    /**
     * Returns a new array on each call, so changing it leaves the message untouched.
     */
    public NameEntry[] getNames()
    {
        return (NameEntry[]) names.toArray(new NameEntry[0]);
    }

    /**
     * The base class writes its own fields first; the count and then each entry follow, using the
     * same charset.
     */
    @Override
    public void writeTo(OutputStream out, String charset) throws IOException
    {
        boolean tmp = ArchiveFile.flagSet;
        super.writeTo(out, charset);
        new LongCodec(names.size()).writeTo(out);
        for (Iterator iter = names.iterator(); iter.hasNext();)
        {
            NameEntry name = (NameEntry) iter.next();
            name.writeTo(out, charset);
            if (tmp) break;
        }
    }

    /**
     * Appends two prefix strings and then the entries, with strings[2] between neighbours and none
     * after the last. For three names this gives prefix, a, separator, b, separator, c.
     */
    @Override
    public String toString()
    {
        boolean tmp = ArchiveFile.flagSet;
        StringBuffer buffer = new StringBuffer();
        buffer.append(strings[0]).append(strings[1]);
        for (int i = 0; i < names.size(); ++i)
        {
            buffer.append(names.get(i));
            if (i < names.size() - 1)
                buffer.append(strings[2]);
            if (tmp) break;
        }
        return buffer.toString();
    }

    /**
     * Alters only a one-char input, XORing it with the same constant as xorString's last case,
     * before xorString runs.
     */
    private static char[] xorChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= '9';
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
                    chars[i] ^= '.';
                    break;
                }
                case 1: {
                    chars[i] ^= 'p';
                    break;
                }
                case 2: {
                    chars[i] ^= '%';
                    break;
                }
                case 3: {
                    chars[i] ^= 19;
                    break;
                }
                default: {
                    chars[i] ^= '9';
                    break;
                }
            }
        }
        return new String(chars).intern();
    }
}
