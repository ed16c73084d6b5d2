package com.elrorio.inet;

/**
 * The session has no authenticated account (or no file system) yet.
 */
public class NotLoggedInException extends InetException {

    public NotLoggedInException() {
    }
}
