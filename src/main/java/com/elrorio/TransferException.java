package com.elrorio;

/**
 * Thrown when a transfer task fails.
 */
public class TransferException extends Exception {

	public TransferException(String message) {
		super(message);
	}

	public TransferException(String message, Throwable cause) {
		super(message, cause);
	}

	public TransferException(Throwable cause) {
		super(cause);
	}

}
