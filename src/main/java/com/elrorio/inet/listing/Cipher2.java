package com.elrorio.inet.listing;

/**
 * Access mode of an SFTP file open: the read/write/append bits of the open flags word.
 */
public class Cipher2 {

    private final int value;

    public Cipher2(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
