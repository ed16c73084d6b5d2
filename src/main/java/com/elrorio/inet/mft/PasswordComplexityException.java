package com.elrorio.inet.mft;

/**
 * A password does not meet the domain's complexity policy; carries the policy for the message to the user.
 */
public class PasswordComplexityException extends MftAbstractException {

    private final Integer minLength;
    private final boolean uppercase;
    private final boolean lowercase;
    private final boolean digits;
    private final boolean specialCharacters;

    public PasswordComplexityException( Integer minLength, boolean uppercase, boolean lowercase, boolean digits,
            boolean specialCharacters ) {
        this.minLength = minLength;
        this.uppercase = uppercase;
        this.lowercase = lowercase;
        this.digits = digits;
        this.specialCharacters = specialCharacters;
    }

    public Integer getMinLength() {
        return minLength;
    }

    public boolean getMinUppercase() {
        return uppercase;
    }

    public boolean getMinLowercase() {
        return lowercase;
    }

    public boolean getMinDigits() {
        return digits;
    }

    public boolean getMinSpecialCharacters() {
        return specialCharacters;
    }
}
