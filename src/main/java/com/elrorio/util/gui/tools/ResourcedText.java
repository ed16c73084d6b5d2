/*
 * Pairs a Resources object with a key and looks up the text on every getValue call. Each result
 * therefore reflects the locale currently set on that Resources object. setLocale changes the
 * Resources instance itself, which affects every ResourcedText that shares it.
 */
package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;

import java.util.Locale;

public class ResourcedText {
    private final Resources resources;
    private final String key;
    /**
     * The two text fragments that toString places around the resources value and the key.
     */
    private static final String[] labels = new String[]{reveal(prepare("")), reveal(prepare(""))};

    public ResourcedText(Resources resources, String key) {
        Assert.notNull(resources);
        this.resources = resources;
        Assert.notNull(key);
        this.key = key;
    }

    public ResourcedText(String file, String key) {
        // Creates a new Resources for each instance, so setLocale on this object affects no other.
        this(new Resources(file), key);
    }

    public String getValue() {
        return resources.getString(key);
    }

    public String getValue(Object[] args) {
        // The args are passed on to Resources, which builds the text from the key and these
        // arguments.
        return resources.getString(key, args);
    }

    public void setLocale(Locale locale) {
        resources.setLocale(locale);
    }

    @Override
    public String toString() {
        // The order is labels[0], the resources string, labels[1], the key, then a closing single
        // quote; the trailing empty string adds nothing.
        return labels[0] + resources + labels[1] + key + '\'' + "";
    }

    // Decodes the obfuscated string constants.
    private static char[] prepare(String str) {
        // Only a one-character input is XORed here, with reveal's fifth-position key.
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 122);
        }

        return chars;
    }

    private static String reveal(char[] chars) {
        // XORs each character with a key chosen by its index modulo 5, then interns the result.
        for (int i = 0; i < chars.length; ++i) {
            int key;
            switch (i % 5) {
                case 0 :
                    key = 68;
                    break;
                case 1 :
                    key = 59;
                    break;
                case 2 :
                    key = 52;
                    break;
                case 3 :
                    key = 111;
                    break;
                default :
                    key = 122;
            }

            chars[i] = (char) (chars[i] ^ key);
        }

        return (new String(chars)).intern();
    }
}
