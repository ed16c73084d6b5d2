package com.elrorio.inet;

import java.io.IOException;

/**
 * Thrown when a compression codec of the SSH client can't transform its data.
 */
public class CodecException extends IOException {

    public CodecException(String message) {
        super(message);
    }
}
