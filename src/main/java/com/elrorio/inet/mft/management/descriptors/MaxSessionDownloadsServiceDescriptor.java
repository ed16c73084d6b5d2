/*
 * Holds one int limit that must be positive once set, and reports DEFAULT_VALUE while nothing has
 * been set. The static initializer builds both message strings before any constructor or setter
 * can read them.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class MaxSessionDownloadsServiceDescriptor implements ServiceDescriptor {
    public static final int DEFAULT_VALUE = 1000;

    private int value;

    private static final String[] messages;

    public MaxSessionDownloadsServiceDescriptor(int value) {
        setValue(value);
    }

    public MaxSessionDownloadsServiceDescriptor() {
    }

    public int getValue() {
        // Zero marks the unset state, because the no-arg constructor leaves value at 0; so
        // getValue returns 1000 until setValue stores something.
        return value > 0 ? value : DEFAULT_VALUE;
    }

    public void setValue(int value) {
        // messages[0] is passed as the assertion message, and the field is written only after
        // Assert.greater returns.
        Assert.greater(value, 0L, messages[0]);

        this.value = value;
    }

    @Override
    public String toString() {
        return messages[1];
    }

    static {
        messages = new String[] {
                xorDecode(toXorChars("")),
                xorDecode(toXorChars(""))
        };
    }

private static char[] toXorChars(String key) {
    char[] xorChars = key.toCharArray();
    // A one-char key is XORed with the same char that xorDecode uses as its last mask.
    if (xorChars.length == 1) {
        xorChars[0] ^= '\'';
    }

    return xorChars;
}

/**
 * Each char is XORed in place with a mask chosen by its index mod 5, so index 7 takes the case-2
 * mask; the same array then becomes an interned string.
 */
private static String xorDecode(char[] xorChars) {
    char[] result = xorChars;

    for(int i = 0; i < result.length; ++i) {
        char[] target = result;
        int index = i;
        char current = result[i];
        short mask;
        switch(i % 5) {
            case 0:
                mask = 15;
                break;
            case 1:
                mask = 122;
                break;
            case 2:
                mask = 32;
                break;
            case 3:
                mask = 63;
                break;
            default:
                mask = '\'';
        }
        target[index] = (char)(current ^ mask);
    }

    return (new String(result)).intern();
}

}
