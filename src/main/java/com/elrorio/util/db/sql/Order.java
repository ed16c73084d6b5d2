/*
 * Renders an ordering suffix from a non-empty array of field names separated by strings[3]. It
 * ends with strings[2] when ascending or strings[1] otherwise. Select appends this text after its
 * own strings[4]. Each toString call reads the shared Field.breakLoops, so the output depends on
 * that static flag as well as on the instance's fields.
 */
package com.elrorio.util.db.sql;

import com.elrorio.util.Assert;

public class Order
{

    private final Field[] fields;
    private final boolean ascending;
    private static final String[] strings =
            {
                    decodeString(toKeyChars(""))
                    , decodeString(toKeyChars(""))
                    , decodeString(toKeyChars("")), decodeString(toKeyChars(""))
            };

    public Order(Field[] fields, boolean ascending)
    {
        // An empty array fails with message strings[0]. A null array fails on .length before the
        // check.
        Assert.greater(fields.length, 0L, strings[0]);
        this.fields = fields;
        this.ascending = ascending;
    }

    @Override
    public String toString()
    {
        boolean breakLoops = Field.breakLoops;
        StringBuffer clause = new StringBuffer();
        for (int i = 0; i < fields.length; ++i)
        {
            if (i > 0)
                clause.append(strings[3]);
            clause.append(fields[i].getName());
            // when set, only the first field is listed
            if (breakLoops)
                break;
        }
        // The direction is appended once, after the whole list. For example, two fields with
        // ascending set give: name, strings[3], name, strings[2].
        clause.append(ascending ? strings[2] : strings[1]);
        return clause.toString();
    }

    // masks a single-character string before decoding
    private static char[] toKeyChars(final String string)
    {
        final char[] chars = string.toCharArray();

        if (chars.length == 1)
        {
            chars[0] ^= 'g';
        }

        return chars;
    }

    // decodes an XOR-masked string constant
    private static String decodeString(char[] chars)
    {
        final int n = chars.length;

        for (int i = 0; i < n; ++i)
        {
            switch (i % 5)
            {
                case 0:
                {
                    chars[i] ^= '{';
                    break;
                }
                case 1:
                {
                    chars[i] ^= 31;
                    break;
                }
                case 2:
                {
                    chars[i] ^= 'v';
                    break;
                }
                case 3:
                {
                    chars[i] ^= 'R';
                    break;
                }
                default:
                {
                    chars[i] ^= 'g';
                }
            }
        }
        return new String(chars).intern();
    }

}
