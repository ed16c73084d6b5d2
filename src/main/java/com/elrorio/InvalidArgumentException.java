package com.elrorio;

/**
 * Thrown when a command line argument is not understood.
 */
public class InvalidArgumentException extends Exception {
	public InvalidArgumentException(String message) {
		super(message);
	}
}
