package com.elrorio.inet.mft.management.client.gui;

/**
 * The password rules of a domain that a password broke: minimum length and the kinds of characters required.
 */
final class PasswordPolicySetter {

    private final Integer minPasswordLength;
    private final boolean uppercaseRequired;
    private final boolean lowercaseRequired;
    private final boolean numericRequired;
    private final boolean nonAlphaNumericRequired;

    public PasswordPolicySetter(Integer minPasswordLength, boolean uppercaseRequired, boolean lowercaseRequired,
                                boolean numericRequired, boolean nonAlphaNumericRequired) {
        this.minPasswordLength = minPasswordLength;
        this.uppercaseRequired = uppercaseRequired;
        this.lowercaseRequired = lowercaseRequired;
        this.numericRequired = numericRequired;
        this.nonAlphaNumericRequired = nonAlphaNumericRequired;
    }

    public Integer getMinPasswordLength() {
        return minPasswordLength;
    }

    public boolean isUppercaseRequired() {
        return uppercaseRequired;
    }

    public boolean isLowercaseRequired() {
        return lowercaseRequired;
    }

    public boolean isNumericRequired() {
        return numericRequired;
    }

    public boolean isNonAlphaNumericRequired() {
        return nonAlphaNumericRequired;
    }
}
