/*
 * Holds a password policy and provides checks that each test one rule against a char[] password.
 * Each check returns quietly when its rule is off or satisfied, and otherwise throws
 * BadPasswordException with a message from the static array. The repeat check instead asks the
 * account's password history and throws PasswordRepeatedException. No method calls another, so a
 * caller chooses which checks to run and in what order. Settings are plain fields, null or false
 * until set.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.security.PasswordPolicySetter;
import com.elrorio.inet.mft.security.PasswordPolicy;
import com.elrorio.inet.vfs.Account;

/**
 * Password policy.
 */
public class PasswordServiceDescriptor implements ServiceDescriptor, PasswordPolicy, PasswordPolicySetter {

    /**
     * Null disables the length check, because assertLengthValid tests for null before comparing.
     */
    private Integer minPasswordLength;
    /**
     * Stored and returned only; no check in this class reads it or
     * passwordExpirationNotificationDays.
     */
    private Long maxPasswordAge;
    private Integer passwordExpirationNotificationDays;
    /**
     * Null skips the history lookup in assertNotRepeated; otherwise it is passed as the number of
     * entries to compare.
     */
    private Integer equalPasswordsHistoryLength;

    /**
     * All four flags default to false, so each matching check returns at once until a flag is
     * enabled.
     */
    private boolean uppercaseRequired;
    private boolean lowercaseRequired;
    private boolean numericRequired;
    private boolean nonAlphaNumericRequired;

    /**
     * Stored and returned only; no check here consults it.
     */
    private boolean nonCompliantPasswordLoginDenied;

    private static final String[] messages;

    public Integer getMinPasswordLength() {
        return minPasswordLength;
    }

    public void setMinPasswordLength(Integer minPasswordLength) {
        this.minPasswordLength = minPasswordLength;
    }

    public Long getMaxPasswordAge() {
        return maxPasswordAge;
    }

    public void setMaxPasswordAge(Long maxPasswordAge) {
        this.maxPasswordAge = maxPasswordAge;
    }

    public Integer getPasswordExpirationNotificationDays() {
        return passwordExpirationNotificationDays;
    }

    public void setPasswordExpirationNotificationDays(Integer passwordExpirationNotificationDays) {
        this.passwordExpirationNotificationDays = passwordExpirationNotificationDays;
    }

    public Integer getEqualPasswordsHistoryLength() {
        return equalPasswordsHistoryLength;
    }

    public void setEqualPasswordsHistoryLength(Integer equalPasswordsHistoryLength) {
        this.equalPasswordsHistoryLength = equalPasswordsHistoryLength;
    }

    public boolean isUppercaseRequired() {
        return uppercaseRequired;
    }

    public void setUppercaseRequired(boolean uppercaseRequired) {
        this.uppercaseRequired = uppercaseRequired;
    }

    public boolean isLowercaseRequired() {
        return lowercaseRequired;
    }

    public void setLowercaseRequired(boolean lowercaseRequired) {
        this.lowercaseRequired = lowercaseRequired;
    }

    public boolean isNumericRequired() {
        return numericRequired;
    }

    public void setNumericRequired(boolean numericRequired) {
        this.numericRequired = numericRequired;
    }

    public boolean isNonAlphaNumericRequired() {
        return nonAlphaNumericRequired;
    }

    public void setNonAlphaNumericRequired(boolean nonAlphaNumericRequired) {
        this.nonAlphaNumericRequired = nonAlphaNumericRequired;
    }

    public boolean isNonCompliantPasswordLoginDenied() {
        return nonCompliantPasswordLoginDenied;
    }

    public void setNonCompliantPasswordLoginDenied(boolean nonCompliantPasswordLoginDenied) {
        this.nonCompliantPasswordLoginDenied = nonCompliantPasswordLoginDenied;
    }

    @Override
    public String toString() {
        // Uses messages[2].
        return messages[2];
    }


    public void assertLengthValid(char[] password) throws PasswordServiceDescriptor$BadPasswordException {
        // Short-circuiting means password.length is read only when a minimum is set. For example,
        // with a minimum of 8, a 6-char password throws with a message built as messages[1] + 8 +
        // messages[0].
        if (minPasswordLength != null && password.length < minPasswordLength) {
            throw new PasswordServiceDescriptor$BadPasswordException(messages[1] + minPasswordLength + messages[0]);
        }
    }

    public void assertUppercaseIncluded(char[] password) throws PasswordServiceDescriptor$BadPasswordException {
        if (!uppercaseRequired) {
            return;
        }

        // The loop returns on the first uppercase char; an empty password with the flag set falls
        // through and throws.
        for (int i = 0; i < password.length; i++) {
            if (Character.isUpperCase(password[i])) {
                return;
            }
        }

        throw new PasswordServiceDescriptor$BadPasswordException(messages[5]);
    }

    public void assertLowercaseIncluded(char[] password) throws PasswordServiceDescriptor$BadPasswordException {
        if (!lowercaseRequired) {
            return;
        }

        // The same early-return scan, using Character.isLowerCase and messages[3].
        for (int i = 0; i < password.length; i++) {
            if (Character.isLowerCase(password[i])) {
                return;
            }
        }

        throw new PasswordServiceDescriptor$BadPasswordException(messages[3]);
    }

    public void assertNumericIncluded(char[] password) throws PasswordServiceDescriptor$BadPasswordException {
        if (!numericRequired) {
            return;
        }

        // Character.isDigit is used, so digits from other scripts also count.
        for (int i = 0; i < password.length; i++) {
            if (Character.isDigit(password[i])) {
                return;
            }
        }

        throw new PasswordServiceDescriptor$BadPasswordException(messages[4]);
    }

    public void assertNonAlphaNumericIncluded(char[] password) throws PasswordServiceDescriptor$BadPasswordException {
        if (!nonAlphaNumericRequired) {
            return;
        }

        for (int i = 0; i < password.length; i++) {
            // Any char that is neither a letter nor a digit satisfies the rule: "ab!" returns at
            // index 2, while "abc1" throws with messages[6].
            if (!Character.isLetterOrDigit(password[i])) {
                return;
            }
        }

        throw new PasswordServiceDescriptor$BadPasswordException(messages[6]);
    }

    public void assertNotRepeated(char[] password, Account account) throws PasswordServiceDescriptor$PasswordRepeatedException {
        // account.password() is called only when a history length is set.
        if (equalPasswordsHistoryLength != null && account.password().alreadyUsed(password, equalPasswordsHistoryLength)) {
            throw new PasswordServiceDescriptor$PasswordRepeatedException();
        }
    }

    static {
        // Indices used: 0 is the length suffix, 1 the length prefix, 2 toString, 3 lowercase, 4
        // numeric, 5 uppercase and 6 non-alphanumeric.
        messages = new String[] {
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars(""))
        };
    }

    private static char[] toXorChars(String key) {
        char[] xorChars = key.toCharArray();
        if (xorChars.length == 1) {
            xorChars[0] ^= 'O';
        }

        return xorChars;
    }

    /**
     * Each char is XORed in place with one of five masks, cycling by index mod 5, and the array
     * then becomes an interned string.
     */
    private static String xorDecode(char[] xorChars) {
        char[] result = xorChars;

        for(int i = 0; i < result.length; ++i) {
            char[] target = result;
            int index = i;
            char current = result[i];
            short mask;
            switch(i % 5) {
                case 0:
                    mask = 45;
                    break;
                case 1:
                    mask = 40;
                    break;
                case 2:
                    mask = 35;
                    break;
                case 3:
                    mask = 8;
                    break;
                default:
                    mask = 79;
            }
            target[index] = (char)(current ^ mask);
        }

        return (new String(result)).intern();
    }

}
