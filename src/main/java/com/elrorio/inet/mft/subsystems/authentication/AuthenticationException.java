/*
 * Checked exception for failed authentication; its four constructors pass message and cause
 * straight to Exception, and the public static toggled flag is read and flipped by Credentials.
 */
package com.elrorio.inet.mft.subsystems.authentication;

public class AuthenticationException extends Exception {
    public static boolean toggled;

    public AuthenticationException() {
    }

    public AuthenticationException(String message) {
        super(message);
    }

    public AuthenticationException(String message, Throwable cause) {
        super(message, cause);
    }

    public AuthenticationException(Throwable cause) {
        super(cause);
    }
}
