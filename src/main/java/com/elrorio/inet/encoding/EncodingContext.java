package com.elrorio.inet.encoding;

/**
 * Hands out the request ids of the SFTP packets a writer sends, one after another.
 */
public final class EncodingContext {

    private long next;

    public synchronized long create() {
        long id = next;
        next = (next + 1) & 0xFFFFFFFFL;
        return id;
    }
}
