package com.elrorio.inet.util;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * 
 * The LineWriter provides a simple Writer
 * that operates on an OutputStream.
 * 
 */
public class LineWriter {

    /**
     * Create a LineWriter that will use a passed in
     * line separator in between lines when writing.
     *
     * <p>
     * @param stream <code>OutputStream</code>
     * <p>
     * @param delimiter <code>String</code>
     *  
     */
    public LineWriter(OutputStream stream, String delimiter) {
        Assert.notNull(stream);
        Assert.notNull(delimiter);
        writer = new OutputStreamWriter(stream);
        lineSeparator = delimiter;
    }
    
    /**
     * write a passed in line and append
     * line separator 
     *  
     * @param line <code>String</code>
     * 
     * @throws IOException
     */
    public synchronized void writeLine(String line) throws IOException {
        writer.write(line);
        writer.write(lineSeparator);
        lineNumber++;
    }

    /**
     * write without any line separator added
     * 
     * @param line <code>String</code>
     * 
     * @throws IOException
     */
    public synchronized void write(String line) throws IOException {
        writer.write(line);
        lineNumber++;
    }
    
    /**
     * return line number
     * <p>
     * @return a <code>long</code>
     */
    public synchronized long getLineNumber() {
        return lineNumber;
    }

    /**
     * close stream
     */
    public synchronized void close() throws IOException {
        writer.close();
    }

    /**
     * close stream silently
     */
    public synchronized void safeClose() {
        try {
            close();
        } catch (IOException ignored) {
        }
    }

    private final OutputStreamWriter writer;
    private final String lineSeparator;
    private long lineNumber = 0;
}
