package com.elrorio.util.cli;

import com.elrorio.util.Assert;

/**
 * A combined option. Allows to apply constant set of options applied to different values.
 */
public class CombinedOption extends SingleOption {
    private static final String combineMessage = unmaskString(toMaskedChars(""));
    /**
     * Creates a new {@link CombinedOption} instance
     *
     * @param name     the option name
     * @param position position
     */
    public CombinedOption(String name, int position) {
        super(name, true, position);
    }

    /*
     * @see com.elrorio.util.cli.AbstractOption#found(java.lang.String)
     */
    protected boolean found(String value) {
        boolean strictMode = AbstractOption.strictMode;
        for (int i = 0; i < value.length(); i++) {
            Assert.isTrue(name.indexOf(value.charAt(i)) >= 0, combineMessage);
            if (strictMode) {
                break;
            }
        }
        return true;
    }

    private static char[] toMaskedChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= (char) 'z';
        }
        return c;
    }

    private static String unmaskString(char[] s) {
        int j = s.length;
        char[] c = s;
        for (int i = 0; (j = j) > i; i++) {
            c[i] ^= (char) (i % 5 == 0 ? 29 : i % 5 == 1 ? 78 : i % 5 == 2 ? 61 : i % 5 == 3 ? 58 : 'z');
        }
        return new String(c).intern();
    }
}
