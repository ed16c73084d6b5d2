package com.elrorio.inet;

import com.elrorio.inet.command.TransferCodec;
import com.elrorio.inet.command.TransferListener;
import com.elrorio.util.IOTools;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * Block mode (RFC 959, 3.4.2): the data goes as blocks of a descriptor byte, a 16-bit byte count and
 * the bytes; the last block carries the end-of-file descriptor. Optionally deflate-compressed on the
 * transfer side. The local stream is closed when the transfer ends; the listener is told then.
 */
public final class BlockTransfer implements TransferCodec {

    private static final int DEFAULT_BUFFER_SIZE = 8192;
    private static final int END_OF_FILE = 64;
    private static final int RESTART_MARKER = 16;

    private final boolean compress;

    public BlockTransfer(boolean compress) {
        this.compress = compress;
    }

    public BlockTransfer() {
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
                if (count == 0) {
                    continue;
                }
                output.write(0);
                output.write(count >> 8);
                output.write(count);
                output.write(buffer, 0, count);
                total += count;
                listener.dataTransferred(this, count, total);
            }
            output.write(END_OF_FILE);
            output.write(0);
            output.write(0);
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
            DataInputStream input = new DataInputStream(compress ? new InflaterInputStream(in) : in);
            byte[] buffer = new byte[65535];
            while (true) {
                int descriptor = input.read();
                if (descriptor == -1) {
                    break;
                }
                int count = input.readUnsignedShort();
                input.readFully(buffer, 0, count);
                if ((descriptor & RESTART_MARKER) == 0 && count > 0) {
                    out.write(buffer, 0, count);
                    total += count;
                    listener.dataTransferred(this, count, total);
                }
                if ((descriptor & END_OF_FILE) != 0) {
                    break;
                }
            }
            out.flush();
        } catch (EOFException e) {
            error = e;
        } catch (Throwable e) {
            error = e;
        } finally {
            IOTools.close(out);
            listener.transferCompleted(this, total, error);
        }
    }
}
