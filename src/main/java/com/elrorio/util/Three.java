/*
 * Holds three mutable values of independent types. The static three factories build instances, and
 * toString joins a label before each value and ends with a closing brace.
 */
package com.elrorio.util;

public final class Three<F, S, T> {
    private F first;
    private S second;
    private T third;

    /**
     * Prefixes that toString places before first, second and third, built once when the class
     * loads.
     */
    private static final String[] labels =
            {xorToString(toXorChars("")),
                    xorToString(toXorChars("")),
                    xorToString(toXorChars(""))};

    public static <F, S, T> Three<F, S, T> three(F first,
                                                 S second,
                                                 T third) {
        return new Three<F, S, T>(first, second, third);
    }

    /**
     * Puts one value in all three slots, so three("x") has first, second and third all equal to
     * "x".
     */
    public static <F> Three<F, F, F> three(F first) {
        return three(first, first, first);
    }

    public Three(F first,
                 S second,
                 T third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Leaves all three values null.
     */
    public Three() {
        this(null, null, null);
    }

    public F getFirst() {
        return first;
    }

    public void setFirst(F first) {
        this.first = first;
    }

    public S getSecond() {
        return second;
    }

    public void setSecond(S second) {
        this.second = second;
    }

    public T getThird() {
        return third;
    }

    public void setThird(T third) {
        this.third = third;
    }

    @Override
    public String toString() {
        // A null value prints as "null" through string concatenation.
        return labels[0] + first +
                labels[1] + second +
                labels[2] + third + '}';
    }

    /**
     * Only a one-character input is altered, XORed with 108; empty or longer strings come back
     * unchanged.
     */
    private static char[] toXorChars(final String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= (108 ^ 0);
        }
        return chars;
    }

    /**
     * Each character is XORed with one of five keys chosen by index mod 5, so index 7 uses the
     * case 2 key; interning lets equal results share one instance.
     */
    private static String xorToString(final char[] chars) {
        int j;
        for (int i = 0; (j = chars.length) > i; ++i) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 60;
                    continue;
                case 1:
                    chars[i] ^= 99;
                    continue;
                case 2:
                    chars[i] ^= 85;
                    continue;
                case 3:
                    chars[i] ^= 19;
                    continue;
                default:
                    chars[i] ^= 108;
            }
        }
        return new String(chars).intern();
    }
}
