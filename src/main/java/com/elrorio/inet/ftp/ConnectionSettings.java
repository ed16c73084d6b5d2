package com.elrorio.inet.ftp;

import com.elrorio.inet.ftp2.EventVisitor;
import com.elrorio.inet.ftp2.FtpEvent;
import com.elrorio.inet.ftp2.FtpException;
import com.elrorio.inet.ftp2.SecureFtpClient;
import com.elrorio.inet.util.ConnectionParameters;

import java.io.File;
import java.io.FileFilter;
import java.io.PrintStream;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The FTPS client of the workflow Ftps* actions and of the synchronization scripts, over
 * {@link SecureFtpClient}: TLS either explicitly (AUTH TLS / AUTH SSL after the greeting) or
 * implicitly (TLS from the first byte).
 */
public class ConnectionSettings
{
  /** Explicit TLS: AUTH TLS. */
  public static final int AUTH_TLS = SecureFtpClient.AUTH_TLS;
  /** Explicit TLS: AUTH SSL. */
  public static final int AUTH_SSL = SecureFtpClient.AUTH_SSL;
  /** Implicit TLS. */
  public static final int IMPLICIT_SSL = SecureFtpClient.IMPLICIT_SSL;

  public static final int SECURITY_DEFAULT = AUTH_TLS;
  public static final int SECURITY_EXPLICIT = AUTH_SSL;
  public static final int SECURITY_IMPLICIT = IMPLICIT_SSL;

  private final SecureFtpClient client;
  private final Vector listeners = new Vector();

  public ConnectionSettings()
  {
    client = new SecureFtpClient();
  }

  public ConnectionSettings(String host, String user, String password, int port)
  {
    client = new SecureFtpClient(host, user, password, port);
  }

  public void setConnectionType(int connectionType)
  {
    client.setConnectionType(connectionType);
  }

  public int getConnectionType()
  {
    return client.getConnectionType();
  }

  public void setSecurityType(int securityType)
  {
    setConnectionType(securityType);
  }

  // --- settings

  public void addListener(EventVisitor listener)
  {
    listeners.addElement(listener);
    client.addListener(listener);
  }

  /** Passes an event to the listeners. */
  public void fireEvent(FtpEvent event)
  {
    for (int i = 0; i < listeners.size(); i++)
      event.accept((EventVisitor) listeners.elementAt(i));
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

  /** The host, port and timeout of the control connection (no proxy). */
  public ConnectionParameters getConnectionParameters()
  {
    return new ConnectionParameters(client.getHost(), client.getPort(), client.getTimeout());
  }

  /** The encoding of the control connection's commands and replies. */
  public String getEncoding()
  {
    return "ISO-8859-1";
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

  public boolean hasFeatures() throws FtpException
  {
    return client.hasFeatures();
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
}
