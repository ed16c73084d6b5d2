/*
 * Contract for a line-based UTF-8 text format of FileInfo2 entries: a header first, then one entry
 * per line ended by CR LF. Reading returns or parses one entry at a time, and malformed input
 * surfaces as MftIoException.
 */
package com.elrorio.inet.mft;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface EntryFormat {
    

    String ENCODING = "UTF-8";

    String LINE_SEPARATOR = "\r\n";

    /**
     * The same CR LF pair as LINE_SEPARATOR, as raw bytes for scanning input streams.
     */
    byte[] LINE_BREAK_BYTES = { 0x0D, 0x0A };


    void writeHeader(OutputStream out) throws IOException;

    String readHeader(InputStream in) throws IOException;

    void writeEntry(FileInfo2 info, OutputStream out) throws IOException;

    FileInfo2 readEntry(InputStream in) throws IOException, MftIoException;

    String formatEntry(FileInfo2 info);

    FileInfo2 parseEntry(String entry) throws MftIoException;
}
