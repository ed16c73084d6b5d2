package com.elrorio.util.cli;

import com.elrorio.util.Assert;

/**
 * A parsed Command Line argument representation.
 */
public class Argument {

    private final String value;

    private boolean parsed;

    private static final String[] argumentMessages = {
            unmaskString(toMaskedChars("")),
            unmaskString(toMaskedChars("")),
            unmaskString(toMaskedChars(""))
    };

    /**
     * Creates a new {@link Argument} instance
     *
     * @param value argument value
     */
    public Argument(String value) {
        Assert.isValidString(value);
        this.value = value;
        this.parsed = false;
    }

    /**
     * Gets the value.
     *
     * @return the value
     */
    public String getValue() {
        return value;
    }

    /**
     * Gets the parsed.
     *
     * @return the parsed
     */
    public boolean isParsed() {
        return parsed;
    }

    /**
     * Sets the parsed.
     *
     * @param parsed the parsed value to set
     */
    public void setParsed(boolean parsed) {
        this.parsed = parsed;
    }

    /*
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return value + argumentMessages[1] + (parsed ? argumentMessages[0] : argumentMessages[2]);
    }

    private static char[] toMaskedChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= (char) 26;
        }
        return c;
    }

    private static String unmaskString(char[] s) {
        int j = s.length;
        char[] c = s;
        for (int i = 0; (j = j) > i; i++) {
            c[i] ^= (char) (i % 5 == 0 ? 17 : i % 5 == 1 ? 75 : i % 5 == 2 ? 84 : i % 5 == 3 ? 96 : 26);
        }
        return new String(c).intern();
    }
}
