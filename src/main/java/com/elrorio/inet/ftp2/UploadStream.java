package com.elrorio.inet.ftp2;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The stream an {@link FtpClient2} upload is written to: the data connection.
 * Closing it closes the data connection and reads the server's reply to the transfer.
 */
public class UploadStream extends OutputStream {
    private final FtpClient2 client;
    private final Connection2 connection;
    private final OutputStream out;
    private boolean closed = false;

    public UploadStream(FtpClient2 client, Connection2 connection) throws FtpException{
        Assert.notNull(client);
        Assert.notNull(connection);
        this.client = client;
        this.connection = connection;
        this.out = connection.getOutputStream();
    }

    public void write(int b) throws IOException{
        out.write(b);
    }

    public void write(byte[] buffer, int offset, int length) throws IOException{
        out.write(buffer, offset, length);
    }

    public void flush() throws IOException{
        out.flush();
    }

    public void close() throws IOException{
        if (closed) {
            return;
        }
        closed = true;
        try {
            out.flush();
        } finally {
            connection.close();
        }
        try {
            client.checkReplyStatus();
        } catch (FtpException ex) {
            throw new IOException(ex.getMessage(), ex);
        }
    }
}
