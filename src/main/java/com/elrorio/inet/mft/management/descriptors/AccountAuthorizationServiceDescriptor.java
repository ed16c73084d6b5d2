/*
 * Holds the lockout-style limits for account authorization: a maximum attempt count, a maximum
 * timeout and a restoring timeout. The three-argument constructor routes every value through its
 * setter, so each value is checked by an Assert call that carries one of the static messages. The
 * no-argument constructor leaves all fields at 0, and the getters then fall back to 3 and 60000
 * for the first two fields.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class AccountAuthorizationServiceDescriptor implements ServiceDescriptor {
    public static final int DEFAULT_ATTEMPTS = 3;
    public static final long DEFAULT_TIMEOUT = 60000L;
    private int maxAttempts;
    private long maxTimeout;
    private long restoringTimeout;
    /**
     * Each message is decoded once at class load. Index 0 goes to setRestoringTimeout, 1 to
     * toString, 2 to setMaxTimeout and 3 to setMaxAttempts.
     */
    private static final String[] messages = {decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))};

    public AccountAuthorizationServiceDescriptor(int maxAttempts, long maxTimeout, long restoringTimeout) {
        this.setMaxAttempts(maxAttempts);
        this.setMaxTimeout(maxTimeout);
        this.setRestoringTimeout(restoringTimeout);
    }

    /**
     * Leaves maxAttempts, maxTimeout and restoringTimeout at 0, so only the getters' fallbacks
     * give them usable values.
     */
    public AccountAuthorizationServiceDescriptor() {
    }

    public int getMaxAttempts() {
        // A stored value of 0 or less reads as 3. For example, a default-constructed descriptor
        // returns 3, and after setMaxAttempts(5) it returns 5. The literal 3 equals
        // DEFAULT_ATTEMPTS, so keep the two in step when you change either.
        return this.maxAttempts > 0 ? this.maxAttempts : 3;
    }

    public void setMaxAttempts(int maxAttempts) {
        // The value is passed to Assert.greater with a bound of 0 and messages[3] before it is
        // stored.
        Assert.greater(maxAttempts, 0L, messages[3]);
        this.maxAttempts = maxAttempts;
    }

    public long getMaxTimeout() {
        // Same fallback as getMaxAttempts: 0 or less reads as 60000, which equals DEFAULT_TIMEOUT.
        return this.maxTimeout > 0L ? this.maxTimeout : 60000L;
    }

    public void setMaxTimeout(long maxTimeout) {
        Assert.greater(maxTimeout, 0L, messages[2]);
        this.maxTimeout = maxTimeout;
    }

    public long getRestoringTimeout() {
        // No fallback here, so a default-constructed descriptor returns 0.
        return this.restoringTimeout;
    }

    public void setRestoringTimeout(long restoringTimeout) {
        // Uses greaterOrEqual, so 0 is accepted here, unlike the strict greater checks on the
        // other two setters.
        Assert.greaterOrEqual(restoringTimeout, 0L, messages[0]);
        this.restoringTimeout = restoringTimeout;
    }

    @Override
    public String toString() {
        return messages[1];
    }

    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A one-character input is XORed with 0x49 first. Any other length passes through
            // unchanged.
            chars[0] ^= 0x49;
        }
        return chars;
    }

    // Reverses the XOR masking of an encoded constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles by index mod 5: 92, 52, 117, 35, then 73 for index 4, 9 and so on.
            switch (i % 5) {
                case 0:
                    key = 92;
                    break;
                case 1:
                    key = 52;
                    break;
                case 2:
                    key = 117;
                    break;
                case 3:
                    key = 35;
                    break;
                default:
                    key = 73;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
