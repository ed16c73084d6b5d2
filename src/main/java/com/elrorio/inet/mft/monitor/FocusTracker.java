package com.elrorio.inet.mft.monitor;

import java.io.File;

/**
 * A file as a directory snapshot saw it.
 */
final class FocusTracker {

    private final String path;
    private final long length;
    private final long lastModified;

    public FocusTracker(File file) {
        path = file.getAbsolutePath();
        length = file.length();
        lastModified = file.lastModified();
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FocusTracker that = (FocusTracker) o;
        return length == that.length && lastModified == that.lastModified && path.equals(that.path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
