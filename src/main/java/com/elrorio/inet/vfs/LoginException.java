package com.elrorio.inet.vfs;

/**
 * Thrown when a login to the virtual file system fails.
 */
public class LoginException extends Exception {

    public LoginException(String message) {
        super(message);
    }

    public LoginException(String message, Throwable cause) {
        super(message, cause);
    }
}
