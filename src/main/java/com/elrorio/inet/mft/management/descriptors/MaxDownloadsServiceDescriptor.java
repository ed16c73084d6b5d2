/*
 * Holds a download quota: a limit value, a reset period, a running count of transferred bytes and
 * the next reset time. Limit and period read as their defaults while zero. The count and the reset
 * time have no defaults and may be zero. The two-argument constructor starts a fresh quota with
 * both counters at zero; all four setters share strings[1] as their check message.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class MaxDownloadsServiceDescriptor implements ServiceDescriptor {

    private long value;
    private long resetPeriod;
    private long transferredBytes;
    private long nextResetTime;
    /**
     * 0x6400000 is 104,857,600, that is 100 × 1,048,576.
     */
    public static final long DEFAULT_VALUE = 0x6400000L;
    /**
     * 864,000,000, returned by getResetPeriod while no period is set.
     */
    public static final long DEFAULT_PERIOD = 864000000L;
    private static final String strings[] = {
        decodeString(toXorChars("")), decodeString(toXorChars(""))
    };

    public MaxDownloadsServiceDescriptor(long value, long resetPeriod, long transferredBytes, long nextResetTime) {
        setValue(value);
        setResetPeriod(resetPeriod);
        setTransferredBytes(transferredBytes);
        setNextResetTime(nextResetTime);
    }

    public MaxDownloadsServiceDescriptor(long value, long resetPeriod) {
        // Passes zeros for the counters, which the greaterOrEqual checks in their setters accept.
        this(value, resetPeriod, 0L, 0L);
    }

    public MaxDownloadsServiceDescriptor() {
    }

    public long getValue()
    {
        return value <= 0L ? 0x6400000L : value;
    }

    public void setValue(long value)
    {
        // Must be strictly positive; a zero stored value is only possible after the no-arg
        // constructor.
        Assert.greater(value, 0L, strings[1]);
        this.value = value;
    }

    public long getResetPeriod()
    {
        return resetPeriod <= 0L ? 864000000L : resetPeriod;
    }

    public void setResetPeriod(long resetPeriod)
    {
        Assert.greater(resetPeriod, 0L, strings[1]);
        this.resetPeriod = resetPeriod;
    }

    public long getTransferredBytes()
    {
        return transferredBytes;
    }

    public void setTransferredBytes(long transferredBytes)
    {
        // Zero passes, only negative counts fail, so a quota can be reset to zero through this
        // setter.
        Assert.greaterOrEqual(transferredBytes, 0L, strings[1]);
        this.transferredBytes = transferredBytes;
    }

    public long getNextResetTime()
    {
        return nextResetTime;
    }

    public void setNextResetTime(long nextResetTime)
    {
        // Same rule as the byte count: zero accepted, negative rejected.
        Assert.greaterOrEqual(nextResetTime, 0L, strings[1]);
        this.nextResetTime = nextResetTime;
    }

    @Override
    public String toString()
    {
        return strings[0];
    }

    /**
     * A one-character input is XORed with the constant that decodeString also uses at positions
     * where i % 5 is 4.
     */
    private static char[] toXorChars(String s)
    {
        char chars[] = s.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 107;
        return chars;
    }

    /**
     * XORs each character in place with the key for its index modulo 5, then interns the result.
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
                key = 76;
                break;

            case 1:
                key = 125;
                break;

            case 2:
                key = 30;
                break;

            case 3:
                key = 50;
                break;

            default:
                key = 107;
                break;
            }
            temp[index] = (char)(ctmp ^ key);
        }

        return (new String(arr)).intern();
    }
}
