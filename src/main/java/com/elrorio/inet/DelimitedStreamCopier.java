/*
 * Copies characters from a reader to a writer, writing the replacement text in place of every
 * occurrence of the delimiter, and returns the number of characters read. Each character read is
 * counted, including lookahead taken while matching. Every time the count since the last report
 * reaches chunkSize, progress is sent to the listener, which can stop the copy by throwing
 * TransferAbortException.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.TransferAbortException;
import com.elrorio.inet.command.TransferListener;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

class DelimitedStreamCopier {
    private final Reader reader;
    private final Writer writer;
    private final TransferListener progressListener;
    private final String delimiter;
    private final String replacement;
    private final int chunkSize;
    /**
     * Holds the characters read during a delimiter match attempt; it is cleared after every outer
     * loop step.
     */
    private final StringBuffer pending;
    private long totalBytes;
    private int chunkBytes;
    final CompressedTextTransfer owner;

    public DelimitedStreamCopier(CompressedTextTransfer owner, Reader reader,
                                 Writer writer, TransferListener listener, String delimiter,
                                 String replacement, int chunkSize) {
        this.owner = owner;
        this.reader = reader;
        this.writer = writer;
        progressListener = listener;
        this.delimiter = delimiter;
        this.replacement = replacement;
        this.chunkSize = chunkSize;
        // The delimiter must hold at least one char, since matchesAt reads its first char.
        pending = new StringBuffer(this.delimiter.length());
    }


    public long copy() throws IOException, TransferAbortException {
        int currentByte;
        // Trace with delimiter "\r\n" and replacement "\n" on "a\r\nb": 'a' is copied, '\r' starts
        // a match, '\n' completes it and "\n" is written, then 'b' is copied, for a total of 4.
        while ((currentByte = readByte()) != -1) {
            if (matchDelimiter(currentByte)) {
                writer.write(replacement);
            } else if (pending.length() > 0) {
                // A failed match writes the consumed characters unchanged, including the
                // mismatching one. At end of stream the partial prefix is written.
                writer.write(pending.toString());
            } else {
                writer.write(currentByte);
            }
            pending.setLength(0);
            reportProgress();
        }
        writer.flush();
        return totalBytes;
    }

    private void reportProgress() throws TransferAbortException {
        // chunkBytes can pass chunkSize because lookahead counts too. The actual count is reported
        // and then reset to zero.
        if (chunkBytes >= chunkSize) {
            progressListener.dataTransferred(owner, chunkBytes, totalBytes);
            chunkBytes = 0;
        }
    }

    private boolean matchDelimiter(int charCode) throws IOException {
        if (matchesAt(charCode, 0)) {
            pending.append((char) charCode);

            // For a one-char delimiter this loop never runs and the first char alone is a match.
            for (int i = 1; i != delimiter.length(); i++) {
                int nextChar = readByte();
                if (nextChar == -1)
                    return false;
                // a mismatching character is kept so the caller writes it out unchanged
                pending.append((char) nextChar);
                if (!matchesAt(nextChar, i))
                    return false;
            }
            return true;
        }
        return false;
    }

    private int readByte() throws IOException {
        int charCode = reader.read();

        if (charCode != -1) {
            ++totalBytes;
            ++chunkBytes;
        }
        return charCode;
    }

    private boolean matchesAt(int value, int index) {
        // Masking turns the char into the same non-negative int that Reader.read returns.
        return value == (delimiter.charAt(index) & 0xffff);
    }
}
