/*
 * Copies characters one at a time from a Reader to a Writer, counting them and reporting progress
 * to a listener each time threshold characters have built up. It then flushes the writer and
 * returns the total.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.TransferAbortException;
import com.elrorio.inet.command.TransferListener;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

class TransferCopier {

    private final Reader source;
    private final Writer sink;
    private final TransferListener listener;
    private final int threshold;

    /**
     * count is the total number of characters read; pending is the number read since the last
     * notification.
     */
    private long count;
    private int pending;

    final CompressedTextTransfer owner;

    public TransferCopier(CompressedTextTransfer owner, Reader source,
        Writer sink, TransferListener listener, int threshold) {

        this.owner = owner;
        this.source = source;
        this.sink = sink;
        this.listener = listener;
        this.threshold = threshold;
    }

    public long transfer() throws IOException, TransferAbortException {

        int x = 0;

        // Example with threshold 3 and 7 characters: the listener gets (3, 3) and (3, 6). The
        // seventh character is never reported, but 7 is returned.
        while ((x = readByte()) != -1) {

            sink.write(x);
            notifyIfDue();
        }

        sink.flush();

        return count;
    }

    private int readByte()
        throws IOException {

        // The end-of-stream value -1 is not counted.
        int result = source.read();

        if (result != -1) {
            count += 1;
            pending++;
        }

        return result;
    }

    private void notifyIfDue() throws TransferAbortException {

        // With a threshold of 0 or less, every character triggers a notification.
        if (pending >= threshold) {

            listener.dataTransferred(owner, pending, count);
            pending = 0;
        }
    }
}
