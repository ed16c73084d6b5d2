package com.elrorio.inet.mft.subsystems.authentication;

/**
 * Thrown when the login or the password of the credentials is wrong.
 */
public class InvalidCredentialsException extends AuthenticationException {

    public InvalidCredentialsException() {
    }
}
