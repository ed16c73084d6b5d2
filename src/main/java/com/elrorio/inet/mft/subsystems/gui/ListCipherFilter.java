/*
 * Narrows arrays of SSL cipher-suite names to fixed allow lists. strong() and medium() each return
 * a new filter over a shared static collection. apply keeps the suites for which evaluate, a
 * membership test on that collection, returns true. The constructor stores the given collection
 * itself rather than a copy, so later changes to it change what passes.
 */
package com.elrorio.inet.mft.subsystems.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.functor.UnaryPredicate;

import java.util.Collection;

public class ListCipherFilter extends UnaryPredicate<String> implements SSLCipherFilter {

    /**
     * Twenty-one names, built once when the class loads.
     */
    private static final Collection<String> STRONG = CollectionTools.list(new String[]{
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars(""))
    });
    /**
     * Formed by CollectionTools.collect from eight further names together with STRONG, which must
     * already be initialised; the field order ensures that.
     */
    private static final Collection<String> MEDIUM = CollectionTools.collect(CollectionTools.list(new String[]{
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars(""))
    }), STRONG);

    public static SSLCipherFilter strong() {
        return new ListCipherFilter(STRONG);
    }

    public static SSLCipherFilter medium() {
        return new ListCipherFilter(MEDIUM);
    }

    private final Collection<String> allowedCiphers;

    public ListCipherFilter(Collection<String> allowedCiphers) {
        Assert.notNull(allowedCiphers);
        this.allowedCiphers = allowedCiphers;
    }

    @Override
    public boolean evaluate(String s) {
        // A suite name passes only if the allowed collection's contains reports it.
        return allowedCiphers.contains(s);
    }

    public String[] apply(String[] cipherSuites) {
        // The filter passes itself as the predicate to copyIf, so names missing from the allow
        // list are dropped.
        return Algorithms.toArray(Algorithms.copyIf(cipherSuites, this), String.class);
    }

    /**
     * Changes only a one-character input by XORing its single char; other inputs pass through
     * unchanged to fromXorChars.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 57;
        }
        return chars;
    }

    // Decodes an encoded string constant with a repeating five-value XOR mask.
    private static String fromXorChars(char[] chars) {
        for (int i = 0, iL = chars.length; i < iL; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 20;
                    break;
                case 1:
                    mask = 116;
                    break;
                case 2:
                    mask = 36;
                    break;
                case 3:
                    mask = 33;
                    break;
                default:
                    mask = 57;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
