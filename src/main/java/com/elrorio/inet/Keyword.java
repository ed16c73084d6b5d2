/*
 * Holds a name and value pair that the constructor validates with Assert. Nothing in the class
 * changes either field afterwards. The four preset constants go through the private one-argument
 * constructor, with values produced at class load by toXorChars and xorDecode.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

public final class Keyword {
    public static final Keyword DEFAULT = new Keyword(xorDecode(toXorChars("")));
    public static final Keyword CONTENT_TYPE = new Keyword(xorDecode(toXorChars("")));
    public static final Keyword CONTENT_ID = new Keyword(xorDecode(toXorChars("")));
    public static final Keyword CONTENT_DISPOSITION = new Keyword(xorDecode(toXorChars("")));

    private String name;
    private String value;

    /**
     * The name must pass Assert.notNull and the value Assert.isValidString before either field is
     * set.
     */
    public Keyword(String newName, String newValue) {
        Assert.notNull(newName);
        Assert.isValidString(newValue);

        name = newName;
        value = newValue;
    }

    /**
     * Passes an empty name with the given value to the public constructor, so the same checks run
     * for the preset constants.
     */
    private Keyword(String newValue) {
        this("", newValue);
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }


    /**
     * Only a one-char input is altered, XORed with 0xD, the same mask xorDecode uses at index 4
     * and every fifth index after it. Other inputs pass through unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0xD);
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        char[] copy = chars;
        for (int i = 0, length = copy.length; i < length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 0xA;
                    break;
                case 1:
                    mask = 0x42;
                    break;
                case 2:
                    mask = 0x3F;
                    break;
                case 3:
                    mask = 0x63;
                    break;
                default:
                    mask = 0xD;
                    break;
            }
            copy[i] = (char) (copy[i] ^ mask);
        }
        return new String(copy).intern();
    }
}
