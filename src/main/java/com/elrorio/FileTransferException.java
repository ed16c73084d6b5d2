package com.elrorio;

/**
 * Thrown when an operation on a remote file system fails.
 */
public class FileTransferException extends Exception {

	public FileTransferException(String message) {
		super(message);
	}

	public FileTransferException(String message, Throwable cause) {
		super(message, cause);
	}

}
