package com.elrorio.inet;

import java.io.IOException;

/**
 * Thrown when a zlib stream fails to deflate or inflate.
 */
public class CompressionException2 extends IOException {

    public CompressionException2(String message) {
        super(message);
    }
}
