package com.elrorio.inet;

import java.io.IOException;

/**
 * A zlib stream could not be compressed or decompressed.
 */
public class CompressionException extends IOException {

    public CompressionException(String message) {
        super(message);
    }
}
