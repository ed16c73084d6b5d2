/*
 * Checked exception for server-side failures; IPAuthorizationService wraps unexpected creation
 * errors in it and sets it on the request as the error.
 */
package com.elrorio.inet.mft.management.server;

public class ServerException extends Exception {
    public static boolean disconnected;

    public ServerException() {
    }

    public ServerException(String s) {
        super(s);
    }

    public ServerException(Throwable throwable) {
        super(throwable);
    }

    public ServerException(String s, Throwable throwable) {
        super(s, throwable);
    }
}
