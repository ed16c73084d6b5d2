/*
 * Holds one logging setting, whether output is verbose. Instances can be created fresh, copied, or
 * copied and then overridden from a map whose entry under VERBOSE, if present, replaces the copied
 * flag. The key string is produced once at class load.
 */
package com.elrorio.inet.mft.management.descriptors;

import java.util.Map;

public class LogConfiguration implements Configuration {

    private boolean verbose;

    /**
     * Public so callers can place an override under this exact key in the map given to the merging
     * constructor.
     */
    public static final String VERBOSE = decodeString(toXorChars(""));

    public LogConfiguration(boolean verbose) {
        setVerbose(verbose);
    }

    public LogConfiguration(LogConfiguration other)
    {
        this(other.getVerbose());
    }

    /**
     * Starts from a copy of other, then applies the map; a null map or an absent key keeps other's
     * flag, while a value that is not a Boolean fails the cast with ClassCastException.
     */
    public LogConfiguration(LogConfiguration other, Map values)
    {
        this(other);
        if(values == null)
            return;
        Boolean newVerbose = (Boolean)values.get(VERBOSE);
        if(newVerbose != null)
            setVerbose(newVerbose.booleanValue());
    }

    public LogConfiguration() {
    }

    public boolean getVerbose()
    {
        return verbose;
    }

    public void setVerbose(boolean verbose)
    {
        this.verbose = verbose;
    }

    /**
     * Only a one-character input is changed, by the constant that decodeString also applies at
     * positions where i % 5 is 4.
     */
    private static char[] toXorChars(String s)
    {
        char chars[] = s.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 88;
        return chars;
    }

    /**
     * XORs each character with a key picked by its index modulo 5, writing back into the given
     * array before interning.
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
                key = 98;
                break;

            case 1:
                key = 98;
                break;

            case 2:
                key = 96;
                break;

            case 3:
                key = 112;
                break;

            default:
                key = 88;
                break;
            }
            temp[index] = (char)(ctmp ^ key);
        }

        return (new String(arr)).intern();
    }
}
