package com.elrorio.inet.listing;

/**
 * Creation mode of an SFTP file open: the create/truncate/exclusive bits of the open flags word.
 */
public class Flags {

    private final int value;

    public Flags(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
