package com.elrorio.inet;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The size of a terminal as SSH pty and window-change requests carry it: columns and
 * rows in characters, width and height in pixels.
 */
public class TerminalSize implements StreamWritable {
    private final int columns;
    private final int rows;
    private final int width;
    private final int height;

    public TerminalSize(int columns, int rows, int width, int height) {
        this.columns = columns;
        this.rows = rows;
        this.width = width;
        this.height = height;
    }

    public void writeTo(OutputStream out) throws IOException {
        LongCodec.writeLong(columns, out);
        LongCodec.writeLong(rows, out);
        LongCodec.writeLong(width, out);
        LongCodec.writeLong(height, out);
    }

    public String toString() {
        return columns + "x" + rows + " " + width + "x" + height;
    }
}
