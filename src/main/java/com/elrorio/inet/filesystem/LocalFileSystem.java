package com.elrorio.inet.filesystem;

import com.elrorio.inet.listing.FileEntry2;
import com.elrorio.inet.listing.RemoteFileSystem;
import com.elrorio.util.Assert;

import java.io.File;

/**
 * The file system of this machine: its entries are {@link LocalFileEntry} objects.
 */
public class LocalFileSystem implements RemoteFileSystem {

    public FileEntry2 getEntry(String path) {
        Assert.notNull(path);
        return new LocalFileEntry(new File(path));
    }

    public FileEntry2 getEntry(FileEntry2 parent, String name) {
        Assert.notNull(parent);
        Assert.notNull(name);
        return new LocalFileEntry(new File(parent.getPath(), name));
    }

    /**
     * The local file system is never closed.
     */
    public boolean isClosed() {
        return false;
    }
}
