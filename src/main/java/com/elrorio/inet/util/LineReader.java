package com.elrorio.inet.util;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 
 * The LineReader reads lines from a stream, splitting them on a
 * given line separator such as \n, \r or \r\n.
 * 
 */
public class LineReader {

    /**
     * Create a LineReader that will use the passed in 
     * end-of-line delimiter when searching for lines.
     *
     * <p>
     * @param stream an <code>InputStream</code>
     *  
     */
    public LineReader(InputStream stream, String delimiter) {
        Assert.notNull(stream);
        Assert.notNull(delimiter);
        reader = new InputStreamReader(stream);
        lineSeparator = delimiter;
    }

    public synchronized String readLine() throws IOException {
        hasDelimiter = false;
        if (eof)
            return null;
        StringBuffer buffer = new StringBuffer();
        int character = 0;
        int terminatorLength = 0;

        for (character = reader.read(); character > -1; character = reader.read()) {
            buffer.append((char) character);

            int index = buffer.toString().indexOf(lineSeparator);
            if (index == 0) {
                buffer.delete(index, buffer.length());
                hasDelimiter = true;
                break;
            }
            if (index > 0) {
                buffer.delete(index, buffer.length());
                hasDelimiter = true;
                break;
            }
        }

        if (character == -1)
            eof = true;

        if (eof && buffer.length() == 0) {
            return null;
        }

        lineNumber++;

        return buffer.toString();
    }

    public synchronized long getLineNumber() {
        return lineNumber;
    }

    public synchronized void close() throws IOException {
        reader.close();
    }

    public synchronized void safeClose() {
        try {
            close();
        } catch (IOException x) {
        }
    }

    /**
     * Determine if last line returned from readLine() had a 
     * line delimiter or not.
     */
    public boolean hasDelimiter() {
        return hasDelimiter;
    }

    private final InputStreamReader reader;
    private final String lineSeparator;
    private int lineNumber = 0;
    private boolean eof;
    private boolean hasDelimiter = false;
}
