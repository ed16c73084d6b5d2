/*
 * Builds a ConnectionManager2 for a host in two checked steps. First an EncryptedConnection is
 * made from the parameters and the buffer settings, and a RequestTask runs over it. Then a copy of
 * the configured TransferJob runs with the client kind. An error recorded by either step stops the
 * call with an exception before any manager is created.
 */
package com.elrorio.inet.session;

import com.elrorio.inet.BufferConfig;
import com.elrorio.inet.ConnectionException2;
import com.elrorio.inet.EncryptedConnection;
import com.elrorio.inet.LoggerConfig;
import com.elrorio.inet.RequestTask;
import com.elrorio.inet.SocketConnectTask;
import com.elrorio.inet.ConnectionManager2;
import com.elrorio.inet.TransferJob;
import com.elrorio.inet.config.ClientConfig;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Assert;
import com.elrorio.util.Logger;

import java.io.IOException;
import java.io.PrintStream;

/**
 * Connects to a specified host and wraps the connection into a
 * {@link ConnectionManager2}.
 */
public class ConnectionFactory {
  private volatile Logger.Level logLevel = Logger.Level.OFF;
  private volatile PrintStream logStream = System.out;
  private volatile BufferConfig buffers = new BufferConfig();
  private volatile LoggerConfig sessionSettings = new LoggerConfig();
  /**
   * connect runs a clone of this job on each call, not this instance, and sets the kind, name and
   * connection on that clone.
   */
  private TransferJob connectTask = new SocketConnectTask();
  /**
   * Built once at class load. Element 0 is the address given to the request task, and element 1 is
   * the name given to the connect task.
   */
  private static final String[] encodedStrings = {decodeString(decodeChars("")), decodeString(decodeChars(""))};

  public Logger.Level getLogLevel() {
    return logLevel;
  }

  /**
   * Also passes the level to the buffer and session settings objects held now. Objects set later
   * through setBuffers or setSessionSettings keep their own level and stream.
   */
  public void setLogLevel(Logger.Level level) {
    this.logLevel = level;
    buffers.setLevel(level);
    sessionSettings.setLevel(level);
  }

  public PrintStream getLogStream() {
    return logStream;
  }
  
  public void setLogStream(PrintStream logStream) {
    this.logStream = logStream;
    buffers.setStream(logStream);
    sessionSettings.setStream(logStream);
  }

  public Logger newLogger() {
    return new Logger(logLevel, logStream);
  }

  public BufferConfig getBuffers() {
    return buffers;
  }

  public void setBuffers(BufferConfig buffers) {
    Assert.notNull(buffers);
    this.buffers = buffers;
  }

  public LoggerConfig getSessionSettings() {
    return sessionSettings;
  }

  public void setSessionSettings(LoggerConfig sessionSettings) {
    this.sessionSettings = sessionSettings;
  }

  public TransferJob getConnectTask() {
    return connectTask;
  }

  public void setConnectTask(TransferJob connectTask) {
    Assert.notNull(connectTask);
    this.connectTask = connectTask;
  }

  /**
   * Creates a new connection to the specified host.
   * 
   * @throws IOException if the connection cannot be created.
   */  
  public ConnectionManager2 connect(ConnectionParameters params, ClientConfig kind) throws IOException {

    EncryptedConnection connection = new EncryptedConnection(params, buffers);
    
    RequestTask process = new RequestTask();
    process.setAddress(encodedStrings[0]);
    process.setConnection(connection);
    // The task runs on this thread and reports failure through getError instead of throwing. Any
    // error becomes an IOException that carries only its message.
    process.run();
    if (process.getError() != null) {
      throw new IOException(process.getError().getMessage());
    }
    
    TransferJob connectTask = (TransferJob)this.connectTask.clone();
    connectTask.setKind(kind);
    connectTask.setName(encodedStrings[1]);
    connectTask.setOptions(connection);
    connectTask.run();
    Throwable error = connectTask.getError();
    // A ConnectionException2 is rethrown unchanged so callers can catch that type. Any other error
    // is wrapped in an IOException with just its message.
    if (error instanceof ConnectionException2) {
      throw (ConnectionException2)error;
    } else if (error != null) {
      throw new IOException(error.getMessage());
    }

    // Reached only when both tasks reported no error. The manager gets whichever session settings
    // are current at this moment.
    return new ConnectionManager2(connection, sessionSettings);
  }

  private static char[] decodeChars(String s) {
    char[] chars = s.toCharArray();
    // A one-character input is XORed once here and again in decodeString, while longer inputs are
    // changed only in decodeString.
    if (chars.length == 1) chars[0] ^= 0x34;
    return chars;
  }

  // XOR-decodes an encoded string constant
  private static String decodeString(char[] chars) {
    // Each char is XORed with a key chosen by its index modulo five, and the result is interned.
    int length = chars.length;
    for (int i = 0; i < length; i++) {
      char c0 = chars[i];
      int key;
      switch (i % 5) {
        case 0:
          key = 42;
          break;
        case 1:
          key = 4;
          break;
        case 2:
          key = 58;
          break;
        case 3:
          key = 48;
          break;
        default:
          key = 52;
      }
      chars[i] = (char) (c0 ^ key);
    }
    return new String(chars).intern();
  }

}
