/*
 * Holds a limit on concurrent connections that reads as DEFAULT_VALUE, 1000, while unset. The
 * no-arg constructor leaves the field at zero; setValue requires a positive number, so a zero
 * field only ever means unset. Two strings are produced at class load: the check message and the
 * description.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class MaxConcurrentConnectionsServiceDescriptor implements ServiceDescriptor {

    private int value;
    public static final int DEFAULT_VALUE = 1000;
    private static final String strings[] = {
        decodeString(toXorChars("")), decodeString(toXorChars(""))
    };

    public MaxConcurrentConnectionsServiceDescriptor(int value) {
        setValue(value);
    }

    public MaxConcurrentConnectionsServiceDescriptor() {
    }

    public int getValue() {
        // A no-arg instance reports 1000; after setValue(50) it reports 50.
        return (value <= 0) ? DEFAULT_VALUE : value;
    }

    public void setValue(int value) {
        // The int is widened to long for Assert.greater; strings[0] is the message, strings[1] the
        // toString text.
        Assert.greater(value, 0L, strings[0]);
        this.value = value;
    }

    @Override
    public String toString() {
        return strings[1];
    }

    /**
     * Alters only a one-character input, with the constant shared by the position-4 key in
     * decodeString.
     */
    private static char[] toXorChars(String s)
    {
        char chars[] = s.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 26;
        return chars;
    }

    /**
     * Applies the five-key cyclic XOR in place and interns the resulting String.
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
                key = 111;
                break;

            case 1:
                key = 73;
                break;

            case 2:
                key = 26;
                break;

            case 3:
                key = 57;
                break;

            default:
                key = 26;
                break;
            }
            temp[index] = (char)(ctmp ^ key);
        }

        return (new String(arr)).intern();
    }
}
