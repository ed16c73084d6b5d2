package com.elrorio.inet;

/**
 * A password change was refused: the new password does not meet the complexity rules.
 */
public class AccountListListener extends PasswordChangeException {

    private final Integer minLength;
    private final boolean uppercase;
    private final boolean lowercase;
    private final boolean digits;
    private final boolean specialCharacters;

    public AccountListListener(Integer minLength, boolean uppercase, boolean lowercase, boolean digits,
                               boolean specialCharacters) {
        this.minLength = minLength;
        this.uppercase = uppercase;
        this.lowercase = lowercase;
        this.digits = digits;
        this.specialCharacters = specialCharacters;
    }
}
