package com.elrorio.inet.transfer;

import com.elrorio.inet.ConnectionManager2;
import com.elrorio.inet.SshSessionChannel;
import com.elrorio.inet.session.ConnectionFactory;
import com.elrorio.inet.session.SocketConnection2;
import com.elrorio.inet.ssh.SshParameters;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.LicenseChecker;
import com.elrorio.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Copies single files to and from an SSH server with SCP: one SSH connection, one
 * session channel running the remote scp per file.
 */
public class ScpClient
{
  private static final long WINDOW_SIZE = 131072L;
  private static final long PACKET_SIZE = 32768L;
  private static final String SEPARATOR = "/";

  private final SshParameters parameters;
  private final ConnectionFactory connectionFactory = new ConnectionFactory();
  private final TransferFactory transfers = new TransferFactory();
  private final TransferListener progress = new ProgressLogger();
  private ConnectionManager2 connection;
  private File localDir = new File(System.getProperty("user.dir"));
  private PrintStream stream = System.out;
  private Logger logger = new Logger(Logger.Level.OFF, stream);

  public ScpClient(SshParameters parameters)
  {
    Assert.notNull(parameters);
    LicenseChecker checker = new LicenseChecker();
    if (!checker.isValid())
      throw new RuntimeException(checker.getMessages());
    this.parameters = new SshParameters(parameters);
  }

  public synchronized void setDebugLogging(boolean enabled)
  {
    Logger.Level level = enabled ? Logger.Level.FINE : Logger.Level.OFF;
    connectionFactory.setLogLevel(level);
    logger.setLevel(level);
  }

  public synchronized void setLogStream(PrintStream stream)
  {
    Assert.notNull(stream);
    this.stream = stream;
    connectionFactory.setLogStream(stream);
    logger = new Logger(logger.getLevel(), stream);
  }

  public synchronized PrintStream getStream()
  {
    return stream;
  }

  public synchronized File getLocalDir()
  {
    return localDir;
  }

  public synchronized void setLocalDir(File localDir)
  {
    Assert.isTrue(localDir != null && localDir.isDirectory(), String.valueOf(localDir));
    this.localDir = localDir;
  }

  public synchronized boolean isConnected()
  {
    return connection != null && connection.isConnected();
  }

  public synchronized void connect() throws IOException
  {
    if (isConnected())
      return;
    connection = connectionFactory.connect(parameters.getParameters(), parameters.getClientConfig());
    logger.info(parameters.getHost());
  }

  public synchronized void disconnect()
  {
    if (connection == null)
      return;
    connection.close();
    connection = null;
  }

  /**
   * Copies the remote file to a file of the same name in the local directory.
   */
  public synchronized File download(String remoteDir, String name) throws IOException
  {
    Assert.isValidString(name);
    ensureConnected();
    File file = new File(localDir, name);
    OutputStream output = new FileOutputStream(file);
    try
    {
      DownloadTask task = transfers.createDownload();
      task.setPath(toDirectoryPath(remoteDir));
      task.setName(name);
      task.setOutput(output);
      task.setListener(progress);
      task.execute(openChannel());
    }
    finally
    {
      IOTools.close(output);
    }
    return file;
  }

  /**
   * Copies the file of the local directory to the remote directory.
   */
  public synchronized void upload(String remoteDir, String name) throws IOException
  {
    Assert.isValidString(name);
    ensureConnected();
    InputStream input = new FileInputStream(new File(localDir, name));
    try
    {
      StreamUploadTask task = transfers.createStreamUpload();
      task.setPath(toDirectoryPath(remoteDir));
      task.setName(name);
      task.setInput(input);
      task.setListener(progress);
      task.execute(openChannel());
    }
    finally
    {
      IOTools.close(input);
    }
  }

  private void ensureConnected() throws IOException
  {
    if (!isConnected())
      throw new IOException(parameters.getHost());
  }

  private SocketConnection2 openChannel() throws IOException
  {
    SshSessionChannel channel = connection.openChannel(WINDOW_SIZE, PACKET_SIZE);
    return new SocketConnection2(connection, channel, false);
  }

  private static String toDirectoryPath(String remoteDir)
  {
    if (remoteDir == null || remoteDir.length() == 0 || remoteDir.endsWith(SEPARATOR))
      return remoteDir == null ? "" : remoteDir;
    return remoteDir + SEPARATOR;
  }

  /** Logs the progress of the transfers at FINE. */
  private final class ProgressLogger implements TransferListener
  {
    public void sendProgress(String name, long bytesSent, long length)
    {
      logger.fine(name + " " + bytesSent + "/" + length);
    }

    public void receiveProgress(String name, long bytesReceived, long length)
    {
      logger.fine(name + " " + bytesReceived + "/" + length);
    }

    public void sendCompleted(String name, long length, long time)
    {
      logger.info(name + " " + length + " " + time);
    }

    public void receiveCompleted(String name, long length, long time)
    {
      logger.info(name + " " + length + " " + time);
    }
  }
}
