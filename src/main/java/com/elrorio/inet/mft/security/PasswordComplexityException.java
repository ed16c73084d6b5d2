package com.elrorio.inet.mft.security;

/**
 * Thrown by the password policy checks of {@link PasswordPolicyEnforcer}.
 */
class PasswordComplexityException extends Exception {

    PasswordComplexityException(String message) {
        super(message);
    }
}
