package com.elrorio.inet.vfs;

/**
 * Thrown when a path is not a valid virtual path.
 */
public class PathException extends VfsException {

    public PathException(String path) {
        super(path);
    }
}
