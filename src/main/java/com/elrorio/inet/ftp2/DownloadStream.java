package com.elrorio.inet.ftp2;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;

/**
 * The stream an {@link FtpClient2} download is read from: the data connection.
 * Closing it closes the data connection and reads the server's reply to the transfer.
 */
public class DownloadStream extends InputStream {
    private final FtpClient2 client;
    private final Connection2 connection;
    private final InputStream in;
    private boolean closed = false;

    public DownloadStream(FtpClient2 client, Connection2 connection) throws FtpException{
        Assert.notNull(client);
        Assert.notNull(connection);
        this.client = client;
        this.connection = connection;
        this.in = connection.getInputStream();
    }

    public int read() throws IOException{
        return in.read();
    }

    public int read(byte[] buffer, int offset, int length) throws IOException{
        return in.read(buffer, offset, length);
    }

    public int available() throws IOException{
        return in.available();
    }

    public void close() throws IOException{
        if (closed) {
            return;
        }
        closed = true;
        connection.close();
        try {
            client.checkReplyStatus();
        } catch (FtpException ex) {
            throw new IOException(ex.getMessage(), ex);
        }
    }
}
