/*
 * Keeps public key records by alias in a HashMap, with every method synchronized on the instance.
 * An alias may be added only once: set refuses an existing name, so replacing a record means
 * calling remove first.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class PublicKeyMap {

    private final Map entries = new HashMap();

    private static final String[] encodedStrings = {
            decryptString(toMaskedChars("")),
            decryptString(toMaskedChars(""))
    };

    /**
     * Returns a snapshot of the aliases in HashMap order, which is unspecified.
     */
    public synchronized String[] getAliases() {
        Collection keySet = entries.keySet();

        return (String[]) keySet.toArray(new String[keySet.size()]);
    }

    public synchronized boolean contains(String name) {
        return entries.containsKey(name);
    }

    public synchronized PublicKeyRecord get(String name) {
        // Asserts the alias exists, with the first fixed string as message, before looking it up.
        Assert.isTrue(contains(name), encodedStrings[0]);

        return (PublicKeyRecord) entries.get(name);
    }

    public synchronized void set(String name, PublicKeyRecord record) {
        Assert.notNull(name);
        Assert.notNull(record);
        // Rejects a duplicate alias with the second fixed string as message instead of
        // overwriting.
        Assert.isFalse(contains(name), encodedStrings[1]);

        entries.put(name, record);
    }

    public synchronized void remove(String name) {
        // Removing an unknown alias does nothing.
        entries.remove(name);
    }

    public synchronized void clear() {
        entries.clear();
    }

    private static char[] toMaskedChars(String string) {
        char chars[] = string.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= (74 ^ 0);
        }

        return chars;
    }

    /**
     * Builds the two messages by XORing each char with one of five values chosen by index modulo
     * 5.
     */
    private static String decryptString(char[] chars) {
        for (int i=0, n=chars.length; i<n; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= (65 ^ 0);
                    break;
                case 1:
                    chars[i] ^= (122 ^ 0);
                    break;
                case 2:
                    chars[i] ^= (106 ^ 0);
                    break;
                case 3:
                    chars[i] ^= (37 ^ 0);
                    break;
                default:
                    chars[i] ^= (74 ^ 0);
                    break;
            }
        }

        return new String(chars).intern();
    }
}
