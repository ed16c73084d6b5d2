package com.elrorio.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Reads lines from a stream.
 * <p>
 * Without a delimiter, lines end with LF or CR LF and the stream is read byte by byte (one byte a character,
 * ISO-8859-1), so nothing after the line is consumed. With a delimiter, the stream is read as text in the
 * platform encoding and lines end with the delimiter.
 */
public class LineReader {

    private final InputStream in;
    private final Reader reader;
    private final char[] delimiter;
    private boolean delimited;

    /**
     * Reads lines ending with LF or CR LF.
     */
    public LineReader(InputStream in) {
        Assert.notNull(in);
        this.in = in;
        this.reader = null;
        this.delimiter = null;
    }

    /**
     * Reads lines ending with the delimiter.
     */
    public LineReader(InputStream in, char[] delimiter) {
        Assert.notNull(in);
        Assert.isTrue(delimiter.length > 0, null);
        this.in = in;
        this.reader = new InputStreamReader(in);
        this.delimiter = delimiter;
    }

    /**
     * @return the next line without its delimiter, or <code>null</code> at the end of the stream
     * @throws IOException if reading fails
     */
    public String readLine() throws IOException {
        StringBuilder line = new StringBuilder();
        delimited = false;
        int c;
        while ((c = next()) != -1) {
            line.append((char) c);
            if (delimiter == null) {
                if (c == '\n') {
                    line.setLength(line.length() - 1);
                    if (line.length() > 0 && line.charAt(line.length() - 1) == '\r') {
                        line.setLength(line.length() - 1);
                    }
                    delimited = true;
                    return line.toString();
                }
            } else if (endsWithDelimiter(line)) {
                line.setLength(line.length() - delimiter.length);
                delimited = true;
                return line.toString();
            }
        }
        return line.length() > 0 ? line.toString() : null;
    }

    /**
     * @return whether the last line read ended with a delimiter (the last line of a stream may not)
     */
    public boolean hasDelimiter() {
        return delimited;
    }

    private int next() throws IOException {
        return reader != null ? reader.read() : in.read();
    }

    private boolean endsWithDelimiter(StringBuilder line) {
        int start = line.length() - delimiter.length;
        if (start < 0) {
            return false;
        }
        for (int i = 0; i < delimiter.length; i++) {
            if (line.charAt(start + i) != delimiter[i]) {
                return false;
            }
        }
        return true;
    }

}
