/*
 * Accepts files whose last-modified time is earlier than a cutoff fixed at construction: the
 * current time minus millis, or the current time itself when millis is null.
 */
package com.elrorio.inet.mft.monitor;

import java.io.File;
import java.io.FileFilter;

class AgeFileFilter implements FileFilter {
    private final long cutoffTime;

    private AgeFileFilter(Long millis) {
        cutoffTime = System.currentTimeMillis() - (millis != null ? millis : 0L);
    }

    public boolean accept(File file) {
        return file.lastModified() < cutoffTime;
    }

    AgeFileFilter(Long millis, ScanMarker unused) {
        this(millis);
    }
}
