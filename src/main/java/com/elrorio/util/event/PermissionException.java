package com.elrorio.util.event;

/**
 * Thrown when an operation is not permitted.
 *
 * @see PermissionRequest
 */
public class PermissionException extends Exception {

    public PermissionException() {
    }

    public PermissionException(String message) {
        super(message);
    }

    public PermissionException(Throwable cause) {
        super(cause);
    }

}
