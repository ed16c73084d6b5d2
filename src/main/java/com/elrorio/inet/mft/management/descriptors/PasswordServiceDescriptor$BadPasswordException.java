/*
 * Checked exception, with or without a message, thrown by the password-rule checks in
 * PasswordServiceDescriptor.
 */
package com.elrorio.inet.mft.management.descriptors;

/**
 * Exception indicating an illegal password.
 */
public final class PasswordServiceDescriptor$BadPasswordException extends Exception {

    public PasswordServiceDescriptor$BadPasswordException() {
    }

    public PasswordServiceDescriptor$BadPasswordException(String message) {
        super(message);
    }

}
