package com.elrorio.inet.mft.management.client.api;

/**
 * A request to the server's management service failed.
 */
public class ManagerException extends Exception {

    public ManagerException(String message) {
        super(message);
    }

    public ManagerException(String message, Throwable cause) {
        super(message, cause);
    }
}
