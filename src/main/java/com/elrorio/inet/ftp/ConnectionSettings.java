package com.elrorio.inet.ftp;

import com.elrorio.inet.ftp2.EventVisitor;
import com.elrorio.inet.ftp2.FtpClient;
import com.elrorio.inet.ftp2.FtpErrorException;
import com.elrorio.inet.ftp2.FtpException;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The FTPS client of the workflow Ftps* actions and of the synchronization scripts: the FTP client
 * of {@link FtpClient} with its control and data connections secured by TLS (JSSE, the default
 * SSLContext), either explicitly (AUTH TLS / AUTH SSL after the greeting, then PBSZ 0 and PROT P)
 * or implicitly (TLS from the first byte).
 */
public class ConnectionSettings
{
  /** Explicit TLS: AUTH TLS. */
  public static final int AUTH_TLS = 1;
  /** Explicit TLS: AUTH SSL. */
  public static final int AUTH_SSL = 2;
  /** Implicit TLS. */
  public static final int IMPLICIT_SSL = 3;

  public static final int SECURITY_DEFAULT = AUTH_TLS;
  public static final int SECURITY_EXPLICIT = AUTH_SSL;
  public static final int SECURITY_IMPLICIT = IMPLICIT_SSL;

  private int connectionType = AUTH_TLS;
  private final SecureClient client;

  public ConnectionSettings()
  {
    client = new SecureClient();
  }

  public ConnectionSettings(String host, String user, String password, int port)
  {
    client = new SecureClient(host, user, password, port);
  }

  public void setConnectionType(int connectionType)
  {
    this.connectionType = connectionType;
  }

  public int getConnectionType()
  {
    return connectionType;
  }

  public void setSecurityType(int securityType)
  {
    setConnectionType(securityType);
  }

  // --- settings

  public void addListener(EventVisitor listener)
  {
    client.addListener(listener);
  }

  public void setHost(String host)
  {
    client.setHost(host);
  }

  public String getHost()
  {
    return client.getHost();
  }

  public void setAddress(String address)
  {
    client.setAddress(address);
  }

  public void setUser(String user)
  {
    client.setUser(user);
  }

  public void setPassword(String password)
  {
    client.setPassword(password);
  }

  public void setPort(int port)
  {
    client.setPort(port);
  }

  public void setTimeout(int timeout)
  {
    client.setTimeout(timeout);
  }

  public int getTimeout()
  {
    return client.getTimeout();
  }

  public void setPassive(boolean passive)
  {
    client.setPassive(passive);
  }

  public void setEnabled(boolean passive)
  {
    client.setEnabled(passive);
  }

  public void setDebug(boolean debug)
  {
    client.setDebug(debug);
  }

  public void setDebugLogging(boolean debug)
  {
    client.setDebugLogging(debug);
  }

  public void setDebugStream(PrintStream stream)
  {
    client.setDebugStream(stream);
  }

  public void setLogStream(PrintStream stream)
  {
    client.setLogStream(stream);
  }

  public PrintStream getDebugStream()
  {
    return client.getDebugStream();
  }

  public PrintStream getLogStream()
  {
    return client.getDebugStream();
  }

  public void setLocalDirectory(File directory)
  {
    client.setLocalDirectory(directory);
  }

  public void setLocalDir(File directory)
  {
    client.setLocalDir(directory);
  }

  public void setHomeDirectory(String home) throws FtpException
  {
    client.setHomeDirectory(home);
  }

  public void setBinary() throws FtpException
  {
    client.setBinary();
  }

  public void setBinaryMode() throws FtpException
  {
    client.setBinaryMode();
  }

  public void setAscii() throws FtpException
  {
    client.setAscii();
  }

  public void setAsciiMode() throws FtpException
  {
    client.setAsciiMode();
  }

  public void setAuto(boolean auto)
  {
    client.setAuto(auto);
  }

  // --- connection

  public void connect() throws FtpException
  {
    client.connect();
  }

  public void disconnect() throws FtpException
  {
    client.disconnect();
  }

  public Socket getConnection()
  {
    return client.getConnection();
  }

  public boolean isFeatureSupported(String feature) throws FtpException
  {
    return client.isFeatureSupported(feature);
  }

  // --- directories and files

  public String getDir() throws FtpException
  {
    return client.getDir();
  }

  public void setDir(String path) throws FtpException
  {
    client.setDir(path);
  }

  public void changeDirectory(String path) throws FtpException
  {
    client.changeDirectory(path);
  }

  public void setRemotePath(String path) throws FtpException
  {
    client.setRemotePath(path);
  }

  public void makeDir(String path) throws FtpException
  {
    client.makeDir(path);
  }

  public void makeDirectory(String path) throws FtpException
  {
    client.makeDirectory(path);
  }

  public void deleteDir(String path, boolean recursive) throws FtpException
  {
    client.deleteDir(path, recursive);
  }

  public void deleteFile(String path) throws FtpException
  {
    client.deleteFile(path);
  }

  public void removeFile(String path) throws FtpException
  {
    client.removeFile(path);
  }

  public void removeEntry(String path, boolean recursive) throws FtpException
  {
    client.removeEntry(path, recursive);
  }

  /** Deletes the files of the current directory whose names match the regular expression. */
  public void deleteFiles(String regex) throws FtpException
  {
    client.deleteMatchingFiles(regex);
  }

  public void renameFile(String oldName, String newName) throws FtpException
  {
    client.renameFile(oldName, newName);
  }

  public long getFilesize(String path) throws FtpException
  {
    return client.getFilesize(path);
  }

  public Enumeration getDirListing() throws FtpException
  {
    return client.getDirListing();
  }

  public Enumeration getDirListingRegex(String regex) throws FtpException
  {
    return client.list(regex);
  }

  public String getListing(String path) throws FtpException
  {
    return client.getListing(path);
  }

  public String getCurrentListing() throws FtpException
  {
    return client.getListing(null);
  }

  // --- transfers

  public void download(String localName, String remotePath) throws FtpException
  {
    client.download(localName, remotePath);
  }

  public void resumeDownload(String remotePath, long offset) throws FtpException
  {
    client.resumeDownload(remotePath, offset);
  }

  public void downloadDir(String remoteDirectory, int retryLimit, int retryInterval, boolean checksum)
    throws FtpException
  {
    client.downloadDirectory(remoteDirectory, retryLimit, retryInterval, checksum);
  }

  public void upload(File file) throws FtpException
  {
    client.upload(file);
  }

  public void uploadAs(File file, String remoteName) throws FtpException
  {
    client.uploadAs(file, remoteName);
  }

  public void resumeUpload(File file, long offset) throws FtpException
  {
    client.resumeUpload(file, offset);
  }

  public void uploadEntry(File file, boolean recursive) throws FtpException
  {
    client.uploadEntry(file, recursive);
  }

  public void uploadEntryAs(File file, String remoteName, boolean recursive) throws FtpException
  {
    client.uploadEntryAs(file, remoteName, recursive);
  }

  /** Uploads a file, or a directory with its content. */
  public void uploadEntry2(File file) throws FtpException
  {
    client.uploadEntry(file, true);
  }

  public void uploadFilesIn(String mask) throws FtpException
  {
    client.uploadFilesIn(mask);
  }

  public void uploadDir(File directory, int retryLimit, int retryInterval, boolean checksum, FileFilter filter)
    throws FtpException
  {
    client.uploadDirectory(directory, retryLimit, retryInterval, checksum, filter);
  }

  public void verifyChecksum(File local, String remotePath) throws FtpException
  {
    client.verifyChecksum(local, remotePath);
  }

  /** The FTP client with TLS on the control and data connections. */
  private class SecureClient extends FtpClient
  {
    private SSLSocketFactory factory;

    SecureClient()
    {
    }

    SecureClient(String host, String user, String password, int port)
    {
      super(host, user, password, port);
    }

    private SSLSocketFactory getFactory() throws IOException
    {
      if (factory == null)
      {
        try
        {
          factory = SSLContext.getDefault().getSocketFactory();
        }
        catch (NoSuchAlgorithmException e)
        {
          throw new IOException(e.getMessage(), e);
        }
      }
      return factory;
    }

    private Socket secure(Socket plain) throws IOException
    {
      SSLSocket ssl = (SSLSocket) getFactory().createSocket(plain, getHost(), getPort(), true);
      ssl.setUseClientMode(true);
      ssl.startHandshake();
      return ssl;
    }

    @Override
    protected Socket createSocket(String host, int port) throws IOException
    {
      Socket plain = super.createSocket(host, port);
      return connectionType == IMPLICIT_SSL ? secure(plain) : plain;
    }

    @Override
    protected void secureControlConnection() throws FtpException
    {
      if (connectionType == IMPLICIT_SSL)
        return;
      String reply = command(connectionType == AUTH_SSL ? "AUTH SSL" : "AUTH TLS");
      if (code(reply) != 234 && code(reply) != 334)
        throw new FtpErrorException(reply);
      try
      {
        setControlSocket(secure(getConnection()));
      }
      catch (IOException e)
      {
        throw new FtpException(e.getMessage(), e);
      }
    }

    @Override
    protected void loggedIn() throws FtpException
    {
      sendCommand("PBSZ 0");
      sendCommand("PROT P");
    }

    @Override
    protected Socket prepareDataSocket(Socket dataSocket) throws IOException
    {
      return secure(dataSocket);
    }
  }
}
