package com.elrorio.inet.vfs;

import java.io.IOException;

/**
 * Thrown when the virtual file system can't serve a path.
 */
public class VfsException extends IOException {

    public VfsException(String message) {
        super(message);
    }

    public VfsException(String message, Throwable cause) {
        super(message, cause);
    }
}
