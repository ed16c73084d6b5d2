package com.elrorio.util;

import java.io.ByteArrayInputStream;

/**
 * Reads bytes held in memory.
 */
public class ByteArrayStream extends ByteArrayInputStream {

    /**
     * Creates an empty stream.
     */
    public ByteArrayStream() {
        this(new byte[0]);
    }

    public ByteArrayStream(byte[] bytes) {
        super(bytes);
    }

}
