/*
 * Holds the limits for IP authorization: the allowed number of attempts, a maximum timeout and a
 * restoring timeout. Attempts and maximum timeout read as DEFAULT_ATTEMPTS and DEFAULT_TIMEOUT
 * while their fields are still zero. That zero state comes only from the no-arg constructor, since
 * both setters require values above zero. The restoring timeout has no default and may
 * legitimately be zero.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class IPAuthorizationServiceDescriptor implements ServiceDescriptor
{

    private int maxAttempts;
    private long maxTimeout;
    private long restoringTimeout;
    public static final int DEFAULT_ATTEMPTS = 3;
    public static final long DEFAULT_TIMEOUT = 60000L;
    private static final String strings[] = {
        decodeString(toXorChars("")), decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };

    /**
     * Each value goes through its setter, so constructed instances meet the same Assert checks as
     * later updates.
     */
    public IPAuthorizationServiceDescriptor(int maxAttempts, long maxTimeout, long restoringTimeout) {
        setMaxAttempts(maxAttempts);
        setMaxTimeout(maxTimeout);
        setRestoringTimeout(restoringTimeout);
    }

    public IPAuthorizationServiceDescriptor() {
    }

    public int getMaxAttempts()
    {
        // 3 is DEFAULT_ATTEMPTS; a fresh no-arg instance holds 0 here and reports 3.
        return maxAttempts <= 0 ? 3 : maxAttempts;
    }

    public void setMaxAttempts(int maxAttempts)
    {
        // The int is widened to long for Assert.greater; strings[1] is the message text, also used
        // by setMaxTimeout.
        Assert.greater((long)maxAttempts, 0L, strings[1]);
        this.maxAttempts = maxAttempts;
    }

    public long getMaxTimeout()
    {
        // 60000 is DEFAULT_TIMEOUT, returned while the field is zero or below.
        return maxTimeout > 0L ? maxTimeout : 60000L;
    }

    public void setMaxTimeout(long maxTimeout)
    {
        Assert.greater(maxTimeout, 0L, strings[1]);
        this.maxTimeout = maxTimeout;
    }

    public long getRestoringTimeout()
    {
        // No substitution here: zero is a valid stored value and comes back as is.
        return restoringTimeout;
    }

    public void setRestoringTimeout(long restoringTimeout)
    {
        // Unlike the other two setters this accepts zero; only a negative value fails
        // greaterOrEqual, with strings[0] as the message.
        Assert.greaterOrEqual(restoringTimeout, 0L, strings[0]);
        this.restoringTimeout = restoringTimeout;
    }

    @Override
    public String toString()
    {
        return strings[2];
    }

    /**
     * Alters only a one-character input, using the same constant as the position-4 key in
     * decodeString.
     */
    private static char[] toXorChars(String s)
    {
        char chars[] = s.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 2;
        return chars;
    }

    /**
     * XORs every character with a key cycling over five values by index, overwriting the given
     * array, then interns the result.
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
                key = 97;
                break;

            case 1:
                key = 83;
                break;

            case 2:
                key = 89;
                break;

            case 3:
                key = 73;
                break;

            default:
                key = 2;
                break;
            }
            temp[index] = (char)(ctmp ^ key);
        }

        return (new String(arr)).intern();
    }
}
