package com.elrorio.inet.mft.security;

/**
 * Thrown by the password policy checks of {@link PasswordPolicyEnforcer}.
 */
class PasswordReusedException extends Exception {

    PasswordReusedException(String message) {
        super(message);
    }
}
