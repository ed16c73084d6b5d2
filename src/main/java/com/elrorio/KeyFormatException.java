package com.elrorio;

/**
 * Thrown when a key cannot be read from its text.
 */
public class KeyFormatException extends Exception {

	public KeyFormatException(String message) {
		super(message);
	}

}
