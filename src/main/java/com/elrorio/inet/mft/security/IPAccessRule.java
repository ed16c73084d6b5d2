/*
 * Holds one address rule: a Wildcard mask tested against IP strings, an allow or deny flag, and a
 * reason text that may not be null. Every accessor and matches are synchronized on the rule. This
 * lets the manager flip allowed and reason on a rule that concurrent checks are reading. Equality
 * and hash use only the mask, so two rules with the same mask but different verdicts count as the
 * same rule in lists and sets.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.Assert;
import com.elrorio.util.Wildcard;

public final class IPAccessRule {

    public static final String ANY_HOST_MASK_V6 = decodeString(toXorChars(""));

    public static final String ANY_HOST_MASK_V4 = decodeString(toXorChars(""));

    private Wildcard addressMask;
    private String reason;
    private boolean allowed;

    /**
     * Gives an allowing rule with the V4 mask constant and the first shared string as its reason.
     */
    public IPAccessRule() {
        this(ANY_HOST_MASK_V4, STRINGS[0], true);
    }

    /**
     * Goes through the setters, so the mask is wrapped in a Wildcard and a null reason is rejected
     * by Assert.notNull, just as a later update would be.
     */
    public IPAccessRule(String addressMask, String reason, boolean allowed) {
        setAddressMask(addressMask);
        setReason(reason);
        setAllowed(allowed);
    }

    public synchronized String getAddressMask() {
        return addressMask.getWildcard();
    }

    /**
     * Replaces the Wildcard object instead of changing it; getAddressMask returns the text this
     * Wildcard was built from.
     */
    public synchronized void setAddressMask(String addressMask) {
        this.addressMask = new Wildcard(addressMask);
    }

    public synchronized String getReason() {
        return reason;
    }

    public synchronized void setReason(String reason) {
        Assert.notNull(reason);
        this.reason = reason;
    }

    public synchronized boolean isAllowed() {
        return allowed;
    }

    public synchronized void setAllowed(boolean allowed) {
        this.allowed = allowed;
    }

    public synchronized boolean matches(String ipAddress) {
        return addressMask.matches(ipAddress);
    }

    @Override
    public synchronized boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if ((obj == null) || !getClass().equals(obj.getClass())) {
            return false;
        }
        IPAccessRule other = (IPAccessRule) obj;
        return addressMask.equals(other.addressMask);
    }

    @Override
    public synchronized int hashCode() {
        return addressMask.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append(addressMask).append(STRINGS[1]).append(allowed).append(STRINGS[2]).append(reason);
        return b.toString();
    }


    private static final String[] STRINGS;

    static {
        STRINGS = new String[]{
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars(""))
        };
    }


    // Flag checked by the loops and branches of this package.
    public static int loopGuard = 0;

    /**
     * Returns the characters as given unless the input is exactly one character, which is XORed
     * with 91 first.
     */
    private static char[] toXorChars(String keyString) {
        char[] r = keyString.toCharArray();
        if (r.length == 1) {
            r[0] ^= 91;
        }
        return r;
    }

    // Reverses the XOR encoding of the embedded strings.
    private static String decodeString(char[] keyChars) {
        // Works on the array passed in and overwrites it; the key repeats every five positions.
        // The result is interned, so equal decoded texts share one instance.
        char[] chars = keyChars;
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            int maskedValue = chars[i] ^ (switch (i % 5) {
                case 0 -> 9;
                case 1 -> 123;
                case 2 -> 121;
                case 3 -> 127;
                default -> 91;
            });
            chars[i] = (char) (maskedValue);
        }
        return new String(chars).intern();
    }
}
