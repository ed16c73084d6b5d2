/*
 * Holds one positive int limit with a default of 1000 when unset, and validates it through Assert.
 * It follows the same pattern as the download descriptor, except that the two message slots are
 * swapped: index 1 is the assertion text and index 0 is the toString text.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class MaxSessionUploadsServiceDescriptor implements ServiceDescriptor {
    public static final int DEFAULT_VALUE = 1000;

    private int value;

    private static final String[] messages;

    public MaxSessionUploadsServiceDescriptor(int value) {
        setValue(value);
    }

    public MaxSessionUploadsServiceDescriptor() {
    }

    public int getValue() {
        // An unset or zero field falls back to 1000, so callers never receive 0 from this getter.
        return value > 0 ? value : DEFAULT_VALUE;
    }

    public void setValue(int value) {
        // This class uses messages[1] here, not messages[0]; keep the indices paired with the
        // static array if its entries are reordered.
        Assert.greater(value, 0L, messages[1]);

        this.value = value;
    }

    @Override
    public String toString() {
        // Returns the first entry of the static messages array.
        return messages[0];
    }

    static {
        messages = new String[] {
                xorDecode(toXorChars("")),
                xorDecode(toXorChars(""))
        };
    }
    private static char[] toXorChars(String key) {
        char[] xorChars = key.toCharArray();
        // Only a one-char key gets this extra XOR; longer keys pass through unchanged before
        // xorDecode.
        if (xorChars.length == 1) {
            xorChars[0] ^= 'v';
        }

        return xorChars;
    }

    private static String xorDecode(char[] xorChars) {
        char[] result = xorChars;

        // The mask repeats every five chars, so index 5 is XORed with the same mask as index 0.
        for(int i = 0; i < result.length; ++i) {
            char[] target = result;
            int index = i;
            char current = result[i];
            short mask;
            switch(i % 5) {
                case 0:
                    mask = 107;
                    break;
                case 1:
                    mask = 80;
                    break;
                case 2:
                    mask = 72;
                    break;
                case 3:
                    mask = 112;
                    break;
                default:
                    mask = 118;
            }
            target[index] = (char)(current ^ mask);
        }

        return (new String(result)).intern();
    }

}
