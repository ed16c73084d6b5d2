package com.elrorio.inet.mft.security;

/**
 * Thrown by the password policy checks of {@link PasswordPolicyEnforcer}.
 */
class PasswordExpiredException extends Exception {

    PasswordExpiredException(String message) {
        super(message);
    }
}
