/*
 * Maps a DataSource onto one file on disk. Each stream request opens a new FileInputStream or
 * FileOutputStream on that file. The permission checks ask the File object for canRead and
 * canWrite at call time. Output uses the single-argument FileOutputStream constructor, so a write
 * replaces existing content rather than appending. The nested Factory builds one of these from a
 * path string.
 */
package com.elrorio.util.serialization;

import com.elrorio.util.Assert;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A DataSource, for which the source is a fixed file.
 */
public class FileSource implements DataSource {

    /**
     * Never throws CreationException itself; a null path raises NullPointerException inside File's
     * constructor.
     */
    public static class Factory implements DataSourceFactory<String> {

        @Override
        public DataSource create(String path) throws CreationException {
            return new FileSource(path);
        }

        /**
         * Holds no resources, so there is nothing to release.
         */
        @Override
        public void dispose() {
        }
    }

    protected final File file;
    /**
     * Public and static, so every instance and any other class read and write the same value.
     */
    public static int toStringCount;

    public FileSource(File file) {
        Assert.notNull(file);
        this.file = file;
    }

    public FileSource(String fileName) {
        this(new File(fileName));
    }

    @Override
    public boolean writeAllowed() {
        // File.canWrite is false for a file that does not exist yet, even though getOutputStream
        // may still be able to create it.
        return file.canWrite();
    }

    @Override
    public boolean readAllowed() {
        return file.canRead();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        // A new stream is opened on each call, so every read starts at the beginning of the file.
        return new FileInputStream(file);
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        // Truncates an existing file on open, and creates a missing one when its directory allows.
        return new FileOutputStream(file);
    }

    public File getFile() {
        return file;
    }

    @Override
    public String toString() {
        // The label prefix followed by the file's path text.
        return label + file + "";
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x47;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 70;
                    break;
                case 1:
                    mask = 81;
                    break;
                case 2:
                    mask = 55;
                    break;
                case 3:
                    mask = 7;
                    break;
                default:
                    mask = 71;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Prefix for toString, computed once when the class loads.
     */
    private static final String label = decode(toChars(""));
}
