package com.elrorio.inet.filesystem;

import com.elrorio.inet.listing.RemoteFileSystem;

/**
 * Creates the local file system.
 */
public final class FileSystemFactory {

    private FileSystemFactory() {
    }

    public static RemoteFileSystem create() {
        return new LocalFileSystem();
    }
}
