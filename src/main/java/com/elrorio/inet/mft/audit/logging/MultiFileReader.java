/*
 * Presents several entry files as one sequential EntrySource. Each file is opened in turn, its
 * header read, and entries returned until the parser gives null, then the next file is opened.
 * fileIndex counts the files opened so far, so files[fileIndex - 1] is the one being read. count()
 * turns the bytes consumed into a percentage of the total length measured at construction.
 * nextEntry and count are synchronized on the instance.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.EntryFormat;
import com.elrorio.inet.mft.EntrySource;
import com.elrorio.inet.mft.FileInfo2;
import com.elrorio.inet.mft.MftIoException;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * <p>Reads entries from a set of files, one file after another, using an {@link com.elrorio.inet.mft.EntryFormat}
 * parser.</p>
 *
 */
public final class MultiFileReader implements EntrySource {

    private final EntryFormat parser;
    private final File[] files;
    private int fileIndex;
    private long totalLength;
    private InputStream currentStream;

    public MultiFileReader(EntryFormat parser, File[] files) {
        Assert.notNull(parser);
        this.parser = parser;
        Assert.notNull(files);
        this.files = files;
        fileIndex = 0;
        // Lengths are summed once, here, so growth of a file later doesn't change the denominator;
        // File.length returns 0 for a missing file.
        totalLength = computeTotalLength();
        currentStream = null;
    }

    public synchronized FileInfo2 nextEntry() throws IOException, MftIoException {

        // The first call opens files[0]. With an empty array nothing opens, and the check below
        // returns null.
        if (currentStream == null) {
            openNextFile();
        }
        if (currentStream == null) {
            return null;
        }

        FileInfo2 entry = parser.readEntry(currentStream);
        // A file that yields no entry, such as one with only a header, is skipped. The loop keeps
        // opening files until an entry is found or none are left, and then returns null.
        while (entry == null && fileIndex < files.length) {
            openNextFile();
            entry = parser.readEntry(currentStream);
        }
        return entry;
    }

    /**
     * Returns the completion percentage.
     * @return the completion percentage, or 0 on errors.
     */
    public synchronized int count() {
        int completedBytes = 0;

        try {
            // Stops at fileIndex - 1 because that index is the file still open; every earlier file
            // has been read completely.
            for (int i = 0; i < fileIndex - 1; i++) {
                completedBytes += files[i].length();
            }

            if (currentStream != null) {
                // Bytes consumed in the open file are its length minus available(). Example: three
                // 100-byte files, the second open with 40 available: 100 + 60 = 160 of 300, giving
                // 53.
                completedBytes += files[fileIndex - 1].length() - currentStream.available();
            }

            // A total of 0, from no files or only empty ones, returns 0 instead of dividing by
            // zero.
            return (int) ((totalLength != 0) ? 100L * completedBytes / totalLength : 0);
        } catch (Exception e) {
            // Any failure, for example a stream already closed by reset, reports 0.
            return 0;
        }
    }

    public void reset() {
        IOTools.close(currentStream);
    }

    private long computeTotalLength() {
        long totalLength = 0;
        for (int i = 0; i < files.length; i++) {
            totalLength += files[i].length();
        }
        return totalLength;
    }

    private void openNextFile() throws IOException {
        // Once every file has been opened this does nothing and leaves currentStream as it is.
        if (fileIndex >= files.length) {
            return;
        }
        if (currentStream != null) {
            IOTools.close(currentStream);
        }
        currentStream = new BufferedInputStream(new FileInputStream(files[fileIndex]));
        // The index advances before the header is read, so it already points one past the open
        // file, as count() expects.
        fileIndex++;
        parser.readHeader(currentStream);
    }
}
