/*
 * Holds a lower bound, an upper bound and a step as ints. The only check is that the upper bound
 * is not below the lower bound when it is set. Because that check reads the current lower bound,
 * callers must set the lower bound first, and the three-argument constructor does so.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.util.Assert;

public class LinkExpiresRange {

    private int lowerBound;

    private int upperBound;

    private int step;
    /**
     * Message passed to the bounds assertion in setUpperBound.
     */
    private static final String boundsMessage = xorDecode(toXorChars(""));

    /**
     * Leaves all three fields at 0, so a later upper bound must be at least 0 unless the lower
     * bound is changed first.
     */
    public LinkExpiresRange() {
    }

    public LinkExpiresRange(int lowerBound, int upperBound, int step) {
        setLowerBound(lowerBound);
        setUpperBound(upperBound);
        setStep(step);
    }

    public int getLowerBound() {
        return lowerBound;
    }

    /**
     * Not checked against upperBound, so raising it past an upper bound that is already set is
     * accepted.
     */
    public void setLowerBound(int lowerBound) {
        this.lowerBound = lowerBound;
    }

    public int getUpperBound() {
        return upperBound;
    }

    public void setUpperBound(int upperBound) {
        // Example: with lowerBound 10, setUpperBound(5) fails the assertion, while
        // setUpperBound(10) is accepted.
        Assert.isTrue(lowerBound <= upperBound, boundsMessage);
        this.upperBound = upperBound;
    }

    public int getStep() {
        return step;
    }

    /**
     * Stored as given, with no sign or range check.
     */
    public void setStep(int step) {
        this.step = step;
    }

    // Decodes an obfuscated string literal.
    private static String xorDecode(char[] chars){
        // Each char is XORed with one of five keys chosen by index mod 5; the decoded string is
        // interned.
        int i = 0;
        int len = chars.length;
        while(i < len){
            int key;
            switch (i % 5) {
                case 0:
                    key = 105;
                    break;
                case 1:
                    key = 42;
                    break;
                case 2:
                    key = 93;
                    break;
                case 3:
                    key = 35;
                    break;
                default:
                    key = 11;
                    break;
            }
            chars[i] ^= key;
            i++;
        }
        return new String(chars).intern();
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1){
            chars[0] ^= '\013';
        }
        return chars;
    }
}
