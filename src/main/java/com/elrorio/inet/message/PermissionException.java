package com.elrorio.inet.message;

/**
 * The server refused an operation on a path for lack of permission.
 */
public class PermissionException extends InetException {

    public PermissionException(String path) {
        super(path);
    }
}
