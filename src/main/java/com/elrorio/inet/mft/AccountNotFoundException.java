package com.elrorio.inet.mft;

import com.elrorio.util.event.Request;
import com.elrorio.util.event.Request.RequestException;

/**
 * Refuses a login whose password does not meet the domain's password policy.
 */
public class AccountNotFoundException extends RequestException {

    private final Integer minLength;
    private final boolean uppercase;
    private final boolean lowercase;
    private final boolean digits;
    private final boolean specialCharacters;

    public AccountNotFoundException( Request request, Integer minLength, boolean uppercase, boolean lowercase,
            boolean digits, boolean specialCharacters ) {
        super( request );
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
