/*
 * Unchecked exception that carries a TransferClient in its own cause field, with an optional
 * message.
 */
package com.elrorio;

class ErrorWrapper extends RuntimeException {
    final TransferClient cause;
    public ErrorWrapper(TransferClient cause) {
        super();
        this.cause = cause;
    }
    public ErrorWrapper(TransferClient cause, String msg) {
        super(msg);
        this.cause = cause;
    }
}
