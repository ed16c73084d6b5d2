package com.elrorio.util;

/**
 * Thrown when the user cancels an operation.
 */
public class CancellationException extends Exception {

    public CancellationException() {
    }

}
