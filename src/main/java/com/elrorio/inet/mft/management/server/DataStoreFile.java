package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.EntryFormat;
import com.elrorio.inet.mft.EntryFormatter;
import com.elrorio.inet.mft.EntrySource;
import com.elrorio.inet.mft.FileInfo2;
import com.elrorio.inet.mft.audit.logging.MultiFileReader;
import com.elrorio.util.Assert;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The spool file of a domain's log records: records are appended while the log service cannot
 * take them, and read back to replay them.
 */
class DataStoreFile {

    private static final EntryFormat format = new EntryFormatter();

    private final File file;
    private OutputStream out;

    DataStoreFile(File file) {
        Assert.notNull(file);
        this.file = file;
    }

    synchronized void add(FileInfo2 entry) throws IOException {
        if (out == null) {
            boolean created = !file.exists() || file.length() == 0;
            out = new BufferedOutputStream(new FileOutputStream(file, true));
            if (created) {
                format.writeHeader(out);
            }
        }
        format.writeEntry(entry, out);
        out.flush();
    }

    synchronized EntrySource read() {
        return new MultiFileReader(format, file.exists() ? new File[] {file} : new File[0]);
    }

    /**
     * Closes the file for writing; the next record opens it again.
     */
    synchronized void reset() {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                // the records written before were flushed
            }
            out = null;
        }
    }

    synchronized void delete() throws IOException {
        reset();
        if (file.exists() && !file.delete()) {
            throw new IOException(file.getPath());
        }
    }
}
