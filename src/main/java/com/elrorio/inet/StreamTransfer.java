package com.elrorio.inet;

import com.elrorio.inet.command.TransferCodec;
import com.elrorio.inet.command.TransferListener;
import com.elrorio.util.IOTools;

import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * Binary stream mode: the bytes go over unchanged, or deflate-compressed on the transfer side.
 * The local stream is closed when the transfer ends; the listener is told then.
 */
public final class StreamTransfer implements TransferCodec {

    private static final int DEFAULT_BUFFER_SIZE = 8192;

    private final boolean compress;

    public StreamTransfer(boolean compress) {
        this.compress = compress;
    }

    public StreamTransfer() {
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
            byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
            int count;
            while ((count = in.read(buffer)) != -1) {
                output.write(buffer, 0, count);
                total += count;
                listener.dataTransferred(this, count, total);
            }
            if (output instanceof DeflaterOutputStream) {
                ((DeflaterOutputStream) output).finish();
            }
            output.flush();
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
            InputStream input = compress ? new InflaterInputStream(in) : in;
            byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
            int count;
            while ((count = input.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                total += count;
                listener.dataTransferred(this, count, total);
            }
            out.flush();
        } catch (Throwable e) {
            error = e;
        } finally {
            IOTools.close(out);
            listener.transferCompleted(this, total, error);
        }
    }
}
