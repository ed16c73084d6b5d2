/*
 * Holds a per-file size limit for downloads that reads as DEFAULT_VALUE while unset. setValue
 * demands a positive value, so a zero field comes only from the no-arg constructor. Two strings
 * are produced at class load: the description and the check message.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class MaxFileDownloadSizeServiceDescriptor implements ServiceDescriptor
{

    private long value;
    /**
     * 0xa00000 is 10,485,760, that is 10 × 1,048,576.
     */
    public static final long DEFAULT_VALUE = 0xa00000L;
    private static final String strings[] = {
        decodeString(toXorChars("")), decodeString(toXorChars(""))
    };

    public MaxFileDownloadSizeServiceDescriptor(long value)
    {
        setValue(value);
    }

    public MaxFileDownloadSizeServiceDescriptor()
    {
    }

    public long getValue()
    {
        // A fresh no-arg instance reports 10,485,760; zero or negative storage is never returned.
        return value <= 0L ? 0xa00000L : value;
    }

    public void setValue(long value)
    {
        // strings[1] is the message for this check; strings[0] is what toString returns.
        Assert.greater(value, 0L, strings[1]);
        this.value = value;
    }

    @Override
    public String toString()
    {
        return strings[0];
    }

    /**
     * Alters only a one-character input, with the same constant as the position-4 key in
     * decodeString.
     */
    private static char[] toXorChars(String s)
    {
        char chars[] = s.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 49;
        return chars;
    }

    /**
     * Overwrites the given array, each character XORed with the key for its index modulo 5, and
     * interns the String.
     */
    private static String decodeString(char as[])
    {
        int len = as.length;
        char arr[] = as;
        for(int i = 0; i < len; i++)
        {
            char temp[] = arr;
            int index = i;
            char ctmp = temp[index];
            int key;
            switch(i % 5)
            {
            case 0:
                key = 30;
                break;

            case 1:
                key = 58;
                break;

            case 2:
                key = 79;
                break;

            case 3:
                key = 16;
                break;

            default:
                key = 49;
                break;
            }
            temp[index] = (char)(ctmp ^ key);
        }

        return (new String(arr)).intern();
    }
}
