package com.elrorio.inet;

import com.elrorio.util.Assert;

/**
 * The SCP file line ("C"): name and length of the file whose bytes follow.
 */
public final class FileStartMessage implements ProtocolMarker {
    private final String fileName;
    private final long length;

    public FileStartMessage(String fileName, long length) {
        Assert.notNull(fileName);
        Assert.greaterOrEqual(length, 0L, fileName);
        this.fileName = fileName;
        this.length = length;
    }

    public String getFileName() {
        return fileName;
    }

    public long getLength() {
        return length;
    }

    public String toString() {
        return length + " " + fileName;
    }
}
