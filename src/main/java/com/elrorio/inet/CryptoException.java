package com.elrorio.inet;

/**
 * Thrown when key data can't be enciphered, deciphered or parsed.
 */
public class CryptoException extends Exception {

    public CryptoException(String message) {
        super(message);
    }
}
