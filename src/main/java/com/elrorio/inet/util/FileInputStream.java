package com.elrorio.inet.util;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Reads a file from a given offset on: the counterpart of {@link FileOutputStream}.
 */
public class FileInputStream extends InputStream {

    protected final RandomAccessFile file;

    /**
     * Opens the file for reading and positions it at the offset.
     *
     * @exception IOException if the file cannot be opened or positioned
     */
    public FileInputStream(File aFile, long offset) throws IOException {
        Assert.notNull(aFile);

        file = new RandomAccessFile(aFile, "r");
        try {
            file.seek(offset);
        }
        catch (IOException e) {
            close();
            throw e;
        }
    }

    @Override
    public int read() throws IOException {
        return file.read();
    }

    @Override
    public int read(byte[] contents, int off, int len) throws IOException {
        return file.read(contents, off, len);
    }

    @Override
    public void close() {
        IOTools.close(file);
    }
}
