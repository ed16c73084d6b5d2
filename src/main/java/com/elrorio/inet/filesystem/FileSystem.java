package com.elrorio.inet.filesystem;

import com.elrorio.inet.listing.FileEntry2;

/**
 * A tree of files and directories - the local one or the one an SFTP session reaches - whose
 * entries are looked up by path.
 */
public interface FileSystem {

    /**
     * Returns the entry of the given path; the entry need not exist.
     */
    FileEntry2 getEntry(String path);

    /**
     * Returns the entry of the given name within the given directory entry of this file system.
     */
    FileEntry2 getEntry(FileEntry2 parent, String name);

    boolean isClosed();
}
