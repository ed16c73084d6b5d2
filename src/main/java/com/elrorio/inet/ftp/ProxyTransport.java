package com.elrorio.inet.ftp;

import com.elrorio.inet.ftp2.FtpException;
import com.elrorio.inet.util.ConnectionParameters;

import java.io.IOException;
import java.net.Socket;

/**
 * The passive data transport of an {@link FtpConnection}: connects to the address the server gave
 * (or to the control connection's host), directly or through a proxy, then sends the data command;
 * with private data protection the data connection is wrapped in TLS.
 */
public class ProxyTransport implements Transport
{
  private final FtpConnection connection;
  private final FtpConnection sslConnection;
  private final String host;
  private final String controlHost;
  private final int port;
  private final int timeout;
  private final boolean privateData;
  private boolean secureFlag;
  private String proxyHost;
  private int proxyPort;
  private String proxyUserId;
  private String proxyPassword;
  private String proxyType;
  private Socket socket;

  public ProxyTransport(FtpConnection connection, FtpConnection sslConnection, String host, String controlHost,
      int port, int timeout, boolean privateData, boolean secureFlag)
  {
    this.connection = connection;
    this.sslConnection = sslConnection;
    this.host = host;
    this.controlHost = controlHost;
    this.port = port;
    this.timeout = timeout;
    this.privateData = privateData;
    this.secureFlag = secureFlag;
  }

  public ProxyTransport(FtpConnection connection, FtpConnection sslConnection, String host, String controlHost,
      int port, int timeout, boolean privateData, boolean secureFlag, String proxyHost, int proxyPort,
      String proxyUserId, String proxyPassword, String proxyType)
  {
    this(connection, sslConnection, host, controlHost, port, timeout, privateData, secureFlag);
    this.proxyHost = proxyHost;
    this.proxyPort = proxyPort;
    this.proxyUserId = proxyUserId;
    this.proxyPassword = proxyPassword;
    this.proxyType = proxyType;
  }

  public synchronized void setSecureFlag(boolean secureFlag)
  {
    this.secureFlag = secureFlag;
  }

  /** The host data connections go to. */
  public String getHost()
  {
    return host;
  }

  public String getControlHost()
  {
    return controlHost;
  }

  public synchronized Socket openDataSocket(String command) throws FtpException
  {
    ConnectionParameters parameters = new ConnectionParameters(host, port, timeout);
    if (proxyHost != null)
    {
      parameters.setProxyHost(proxyHost);
      parameters.setProxyPort(proxyPort);
      parameters.setProxyUserId(proxyUserId);
      parameters.setProxyPassword(proxyPassword);
      parameters.setProxyType(proxyType);
    }
    try
    {
      socket = parameters.createSocket();
    }
    catch (IOException ex)
    {
      throw new FtpException(ex.getMessage(), ex);
    }
    FtpConnection.setSocketTimeoutFor(connection, socket);
    connection.sendCommand(command);
    if (privateData || secureFlag)
      socket = FtpConnection.wrapSslFor(sslConnection, socket, true);
    return socket;
  }

  public synchronized void close()
  {
    if (socket == null)
      return;
    try
    {
      socket.close();
    }
    catch (IOException ex)
    {
      // closed anyway
    }
    socket = null;
  }
}
