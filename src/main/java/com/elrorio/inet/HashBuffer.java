package com.elrorio.inet;

/**
 * The SHA-1 hash of the key exchange.
 */
public class HashBuffer extends MessageDigestWrapper {

    public HashBuffer() {
        super("SHA-1", null);
    }
}
