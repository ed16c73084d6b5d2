package com.elrorio.inet.listing;

import com.elrorio.inet.filesystem.FileSystemFactory;

/**
 * The file systems at hand without a connection.
 */
public final class RemoteFileSystems {

    private RemoteFileSystems() {
    }

    /**
     * Returns the local file system.
     */
    public static RemoteFileSystem getDefault() {
        return FileSystemFactory.create();
    }
}
