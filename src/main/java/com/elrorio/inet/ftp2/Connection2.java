package com.elrorio.inet.ftp2;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A control or data connection of an FTP client: connects to a host (directly or through a proxy)
 * or accepts a connection on a bound local port, and gives its streams.
 */
public interface Connection2
{
    void bind(int port, int backlog, int soTimeout) throws FtpException;

    void accept(int soTimeOut, int soLinger) throws FtpException;

    void connect(String host, int port, int soTimeout, int soLinger) throws FtpException;

    void connect(String host, int port, int soTimeout, int soLinger, String proxyAddress,
                 int proxyPort, String proxyLogin, String proxyPassword, String connectCommand)
            throws FtpException;

    void close();

    boolean isConnected();

    InputStream getInputStream() throws FtpException;

    OutputStream getOutputStream() throws FtpException;

    String getLocalHostName();

    void setCompressed(boolean value);

    void setLocalPortMin(int port);

    void setLocalPortMax(int port);

    void listen(int portMin, int portMax, int soTimeout) throws FtpException;

    void setSendBufferSize(int size);

    void setReceiveBufferSize(int size);
}
