/*
 * Presents an array of FileInfo entries as a LineReader, formatting one entry per read call in
 * array order.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;
import com.elrorio.util.FileInfoFormat;
import com.elrorio.util.serialization.LineReader;

public class FileInfoLineReader implements LineReader {

    private final FileInfo[] files;
    private final FileInfoFormat format;
    private int position;

    public FileInfoLineReader(FileInfo[] files, FileInfoFormat format) {
        Assert.notNull(files);
        this.files = files;
        Assert.notNull(format);
        this.format = format;
    }
    public String read() {
        // Returns null once every entry has been read.
        return position < files.length ? format.format(files[position++]) : null;
    }
    public void close() {
        // Moving position to the end makes every later read return null. No resource is released.
        position = files.length;
    }
}
