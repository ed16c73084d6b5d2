package com.elrorio.inet.command;

/**
 * Thrown by a {@link TransferListener} to stop a transfer.
 */
public class TransferAbortException extends Exception {

    public TransferAbortException() {
        super();
    }
}
