package com.elrorio.inet.ftp;

import com.elrorio.inet.ftp2.FtpException;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ssl.SSLContext;

/**
 * The active data transport of an {@link FtpConnection}: listens on a local port (the one given,
 * 0 for any) that the connection announces with PORT/EPRT, sends the data command and accepts the
 * server's data connection, wrapped in TLS with private data protection.
 */
public class SslTransport implements Transport
{
  private final FtpConnection connection;
  private final boolean privateData;
  private final SSLContext sslContext;
  private final ServerSocket serverSocket;
  private Socket socket;

  /**
   * @param acceptTimeout milliseconds to wait for the server's connection (0: no limit)
   * @param localPort     the port to listen on, 0 for any
   */
  public SslTransport(FtpConnection connection, int acceptTimeout, int localPort, boolean privateData,
      SSLContext sslContext) throws FtpException
  {
    this.connection = connection;
    this.privateData = privateData;
    this.sslContext = sslContext;
    try
    {
      serverSocket = new ServerSocket(Math.max(localPort, 0), 1);
      serverSocket.setSoTimeout(Math.max(acceptTimeout, 0));
    }
    catch (IOException ex)
    {
      throw new FtpException(ex.getMessage(), ex);
    }
  }

  public int getLocalPort()
  {
    return serverSocket.getLocalPort();
  }

  public synchronized Socket openDataSocket(String command) throws FtpException
  {
    connection.sendCommand(command);
    try
    {
      socket = serverSocket.accept();
    }
    catch (IOException ex)
    {
      throw new FtpException(ex.getMessage(), ex);
    }
    FtpConnection.setSocketTimeoutFor(connection, socket);
    if (privateData && sslContext != null)
      socket = FtpConnection.wrapSslFor(connection, socket, true);
    return socket;
  }

  public synchronized void close()
  {
    try
    {
      if (socket != null)
        socket.close();
      serverSocket.close();
    }
    catch (IOException ex)
    {
      // closed anyway
    }
    socket = null;
  }
}
