package com.elrorio.inet;

import com.elrorio.inet.command.TransferCodec;
import com.elrorio.inet.command.TransferListener;
import com.elrorio.util.IOTools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * Record structure (RFC 959, 3.1.1.2) in stream mode: each local line is a record ended by 0xFF 0x01,
 * a data byte 0xFF is doubled, the file ends with 0xFF 0x02. Optionally deflate-compressed on the
 * transfer side. The local stream is closed when the transfer ends; the listener is told then.
 */
public final class RecordTransfer implements TransferCodec {

    private static final int DEFAULT_BUFFER_SIZE = 8192;
    private static final int ESCAPE = 0xFF;
    private static final int END_OF_RECORD = 1;
    private static final int END_OF_FILE = 2;
    private static final byte[] LINE_SEPARATOR = System.getProperty("line.separator").getBytes();

    private final boolean compress;

    public RecordTransfer(boolean compress) {
        this.compress = compress;
    }

    public RecordTransfer() {
        this(false);
    }

    public void encode(InputStream in, OutputStream out, TransferListener listener) {
        Throwable error = null;
        long total = 0;
        try {
            OutputStream output = new BufferedOutputStream(out, DEFAULT_BUFFER_SIZE);
            if (compress) {
                output = new DeflaterOutputStream(output);
            }
            InputStream input = new BufferedInputStream(in, DEFAULT_BUFFER_SIZE);
            int c;
            long reported = 0;
            boolean pendingReturn = false;
            while ((c = input.read()) != -1) {
                if (pendingReturn && c != '\n') {
                    output.write('\r');
                }
                pendingReturn = false;
                if (c == '\r') {
                    pendingReturn = true;
                } else if (c == '\n') {
                    output.write(ESCAPE);
                    output.write(END_OF_RECORD);
                } else if (c == ESCAPE) {
                    output.write(ESCAPE);
                    output.write(ESCAPE);
                } else {
                    output.write(c);
                }
                total++;
                if (c == '\n') {
                    listener.dataTransferred(this, total - reported, total);
                    reported = total;
                }
            }
            if (pendingReturn) {
                output.write('\r');
            }
            output.write(ESCAPE);
            output.write(END_OF_FILE);
            if (output instanceof DeflaterOutputStream) {
                ((DeflaterOutputStream) output).finish();
            }
            output.flush();
            listener.dataTransferred(this, total - reported, total);
        } catch (Throwable e) {
            error = e;
        } finally {
            IOTools.close(in);
            listener.transferCompleted(this, total, error);
        }
    }

    public void decode(InputStream in, OutputStream out, TransferListener listener) {
        Throwable error = null;
        long total = 0;
        try {
            InputStream input = new BufferedInputStream(compress ? new InflaterInputStream(in) : in, DEFAULT_BUFFER_SIZE);
            OutputStream output = new BufferedOutputStream(out, DEFAULT_BUFFER_SIZE);
            int c;
            long reported = 0;
            while ((c = input.read()) != -1) {
                total++;
                if (c != ESCAPE) {
                    output.write(c);
                    continue;
                }
                int code = input.read();
                if (code == -1) {
                    break;
                }
                total++;
                if (code == ESCAPE) {
                    output.write(ESCAPE);
                    continue;
                }
                if ((code & END_OF_RECORD) != 0) {
                    output.write(LINE_SEPARATOR);
                    listener.dataTransferred(this, total - reported, total);
                    reported = total;
                }
                if ((code & END_OF_FILE) != 0) {
                    break;
                }
            }
            output.flush();
            listener.dataTransferred(this, total - reported, total);
        } catch (Throwable e) {
            error = e;
        } finally {
            IOTools.close(out);
            listener.transferCompleted(this, total, error);
        }
    }
}
