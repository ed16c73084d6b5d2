package com.elrorio.inet.ftp;

import com.elrorio.inet.ftp2.FtpException;
import com.elrorio.inet.ftp2.ReplyEvent;
import com.elrorio.inet.ftp2.SendCommandEvent;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Assert;
import com.elrorio.util.Logger;
import com.elrorio.util.StringTools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.StringTokenizer;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class FtpConnection
{ 
  private static final int ipv4Length = 4;
  private static final int ipv6Length = 16;
  // --- CONSTANT DEFINITIONS
  /** The default control connection port number. */
  public static final int DEFAULT_PORT = 21;

  public static final int NONE = 0;
  
  //Different data channel protection levels
  public static final char PROT_CLEAR = 'C';
  public static final char PROT_SAFE = 'S';
  public static final char PROT_CONFIDENTIAL = 'E';
  public static final char PROT_PRIVATE = 'P';
  
  public static final String commandTerminator;

  // --- CLASS FIELDS
  // The settings that this connection was created with.

  private ConnectionSettings settings = null;
  // Control socket associated with this connection.
  private Socket controlSocket = null;

  /** Saved socket handle. Used for keeping the plain socket after the control connection was switched to TLS. */
  private Socket savedSocket = null;
  
  /** Reference to the secure socket.*/
  private Socket sslSocket = null;
  
  private SSLContext sslContext = null;

  private Transport transport = null;
  private boolean privateData = false;
  private boolean extendedPassive = false;
  private boolean ipv6 = false;
  private String localHost = null;
  protected String hostOverride = null;
  protected boolean sslClose = true;
  private boolean secureFlag = false;
  private String[] cipherSuites;
  private HostVerifier hostVerifierField = null;
  private Reply lastReply = null;
  /** Reader of the control socket's replies; kept, as it may hold the next reply already read ahead. */
  private BufferedReader reader = null;
  private Socket readerSocket = null;
  private int dataPort = -1;
  private int localPort = -1;
  private String portAddress = null;
  private String proxyHost = null;
  private int proxyPort = 1080;
  private String proxyUserId = null;
  private String proxyPassword = null;
  private String proxyType = strings[20];
  private Logger logger = null;
  private static final String[] strings;

  static {
    String[] values = new String[56];
    commandTerminator = decodeString(toCharArrayXor(""));
    values[0] = decodeString(toCharArrayXor(""));
    values[1] = decodeString(toCharArrayXor(""));
    values[2] = decodeString(toCharArrayXor(""));
    values[3] = decodeString(toCharArrayXor(""));
    values[4] = decodeString(toCharArrayXor(""));
    values[5] = decodeString(toCharArrayXor(""));
    values[6] = decodeString(toCharArrayXor(""));
    values[7] = decodeString(toCharArrayXor(""));
    values[8] = decodeString(toCharArrayXor(""));
    values[9] = decodeString(toCharArrayXor(""));
    values[10] = decodeString(toCharArrayXor(""));
    values[11] = decodeString(toCharArrayXor(""));
    values[12] = decodeString(toCharArrayXor(""));
    values[13] = decodeString(toCharArrayXor(""));
    values[14] = decodeString(toCharArrayXor(""));
    values[15] = decodeString(toCharArrayXor(""));
    values[16] = decodeString(toCharArrayXor(""));
    values[17] = decodeString(toCharArrayXor(""));
    values[18] = decodeString(toCharArrayXor(""));
    values[19] = decodeString(toCharArrayXor(""));
    values[20] = decodeString(toCharArrayXor(""));
    values[21] = decodeString(toCharArrayXor(""));
    values[22] = decodeString(toCharArrayXor(""));
    values[23] = decodeString(toCharArrayXor(""));
    values[24] = decodeString(toCharArrayXor(""));
    values[25] = decodeString(toCharArrayXor(""));
    values[26] = decodeString(toCharArrayXor(""));
    values[27] = decodeString(toCharArrayXor(""));
    values[28] = decodeString(toCharArrayXor(""));
    values[29] = decodeString(toCharArrayXor(""));
    values[30] = decodeString(toCharArrayXor(""));
    values[31] = decodeString(toCharArrayXor(""));
    values[32] = decodeString(toCharArrayXor(""));
    values[33] = decodeString(toCharArrayXor(""));
    values[34] = decodeString(toCharArrayXor(""));
    values[35] = decodeString(toCharArrayXor(""));
    values[36] = decodeString(toCharArrayXor(""));
    values[37] = decodeString(toCharArrayXor(""));
    values[38] = decodeString(toCharArrayXor(""));
    values[39] = decodeString(toCharArrayXor(""));
    values[40] = decodeString(toCharArrayXor(""));
    values[41] = decodeString(toCharArrayXor(""));
    values[42] = decodeString(toCharArrayXor(""));
    values[43] = decodeString(toCharArrayXor(""));
    values[44] = decodeString(toCharArrayXor(""));
    values[45] = decodeString(toCharArrayXor(""));
    values[46] = decodeString(toCharArrayXor(""));
    values[47] = decodeString(toCharArrayXor(""));
    values[48] = decodeString(toCharArrayXor(""));
    values[49] = decodeString(toCharArrayXor(""));
    values[50] = decodeString(toCharArrayXor(""));
    values[51] = decodeString(toCharArrayXor(""));
    values[52] = decodeString(toCharArrayXor(""));
    values[53] = decodeString(toCharArrayXor(""));
    values[54] = decodeString(toCharArrayXor(""));
    values[55] = decodeString(toCharArrayXor(""));
    strings = values;
  }

  // --- CLASS METHODS
  /**
   * Creates a connection given settings to use.
   *
   * @param settings The FTP settings to use for the connection.
   * @param connectionParameters connection parameters to use for the connection
   * 
   * @return An open FtpConnection.
   * @throws FtpException if a connection could not be made.
   */
  public static FtpConnection create(ConnectionSettings settings, ConnectionParameters connectionParameters,
      SSLContext sslContext, String[] cipherSuites, Logger logger) throws FtpException {
    return new FtpConnection(settings, connectionParameters, sslContext, cipherSuites, logger, false);
  }

  /**
   * Creates a secure connection given settings to use.
   *
   * @param settings The FTP settings to use for the connection.
   * @param connectionParameters connection parameters to use for the connection
   * @param sslContext ssl context
   * @param cipherSuites array of enabled ciphers
   * 
   * @return An open FtpConnection.
   * @throws FtpException if a connection could not be made.
   */
  public static FtpConnection createSecure(ConnectionSettings settings, ConnectionParameters connectionParameters,
      SSLContext sslContext, String[] cipherSuites, Logger logger) throws FtpException {
    return new FtpConnection(settings, connectionParameters, sslContext, cipherSuites, logger, true);
  }

  // --- INSTANCE METHODS
  /**
   * Constructs a new instance of FtpConnection.
   *
   * @param settings FTP settings to use.
   * @param connectionParameters connection parameters to use
   * @param logger the logger
   * @param privateData TRUE to give private data protection
   *
   * @throws FtpException if a connection could not be made.
   */
  protected FtpConnection(ConnectionSettings settings, ConnectionParameters connectionParameters, SSLContext sslContext,
      String[] cipherSuites, Logger logger, boolean privateData) throws FtpException {
    Assert.notNull(connectionParameters);
    Assert.notNull(sslContext);
    Assert.notNull(logger);

    this.settings = settings;
    this.logger = logger;
    this.sslContext = sslContext;
    this.cipherSuites = cipherSuites;
    loadProxySettings(settings.getConnectionParameters());

    // Attempt a connection to the host.
    try {
      this.controlSocket = connectionParameters.createSocket();
      if (privateData)
        this.controlSocket = wrapSsl(controlSocket, true);
      
      loadProxySettings(connectionParameters);
      if (hostOverride != null) {
        transport = new ProxyTransport(this, this, settings.getHost(), connectionParameters.getHost(), NONE,
            settings.getTimeout(), privateData, secureFlag);
      }
      else {
        transport = new ProxyTransport(this, this, connectionParameters.getHost(), settings.getHost(), NONE,
            settings.getTimeout(), privateData, secureFlag);
      }
      this.privateData = privateData;

      setSocketTimeout(controlSocket);
      
      // Read the server's ready message.
      readReply();
    }
    catch (Exception ex) {
      throw new FtpException(ex.getMessage(), ex);
    }
  }

  public void close() {
    closeSocket(this.controlSocket);
    closeSocket(this.savedSocket);
    if (this.transport != null)
      this.transport.close();
    
    this.controlSocket = null;
    this.savedSocket = null;
    this.transport = null;
  }

  private void closeSocket(Socket s) {
    try {
      s.close();
    } 
    catch (Exception exception) {
      // do nothing
    }
  }

  public boolean isClosed() {
    return this.controlSocket == null;
  }

  private void ensureOpen() {
    if (isClosed())
      throw new IllegalStateException(strings[43]);
  }

  private boolean isValidAddress(String address) {
    StringTokenizer value = new StringTokenizer(address.substring(0, address.length()), "");
    return value.countTokens() == 4;
  }

  private void loadProxySettings(ConnectionParameters connectionParameters) {
    proxyHost = connectionParameters.getProxyHost();
    proxyPort = connectionParameters.getProxyPort();
    proxyUserId = connectionParameters.getProxyUserId();
    proxyPassword = connectionParameters.getProxyPassword();
    proxyType = connectionParameters.getProxyType();
  }

  public String getLocalHost() {
    return this.localHost;
  }

  public void setLocalHost(String localHost) {
    this.localHost = localHost;
  }

  public synchronized void setSecureFlag(boolean secureFlag) { 
    this.secureFlag = secureFlag; 
    if (this.transport != null && this.transport instanceof ProxyTransport)
      ((ProxyTransport) this.transport).setSecureFlag(secureFlag);
  }

  public void setPortAddress(String portAddress) throws FtpException {
    if (isValidAddress(portAddress)) {
      this.portAddress = portAddress;
    }
    else {
      throw new FtpException(strings[13]); 
    }
  }

  public synchronized boolean isSecureFlag() {
    return secureFlag;
  }

  /**
   * Sends an ftp command to the host and returns a Reply object representing the results.
   *
   * @param command An FTP command.
   * @return The Reply recieved from the FTP command.
   * @throws FtpException if an error occurs sending the FTP command or
   *                      reading the reply from the FTP host.
   * @throws FtpException if the host returned a negative reply.
   * @throws NullPointerException if <i>command</i> is null.
   * @throws IllegalStateException if this connection is closed.
   */
  public synchronized Reply sendCommand(String command) throws FtpException {
    ensureOpen();
    writeCommand(command);
    return readReply();
  }

  /**
   * Returns the last reply.
   *
   * @return last reply.
   */
  public synchronized Reply getLastReply() {
    return this.lastReply;
  }

  /**
   * Sends an ftp command to the host.
   *
   * @param command An FTP command.
   * @throws FtpException if an error occurs sending the command to the host.
   * @throws NullPointerException if <i>command</i> is null.
   */
  public synchronized void writeCommand(String command) throws FtpException {
    Assert.notNull(command);
    if (command.indexOf('\r') != -1 || command.indexOf('\n') != -1) {
      throw new FtpException("Command must not contain line break characters");
    }
    
    try {
      OutputStream out = controlSocket.getOutputStream();
      if(settings.getEncoding() != null) {
        out.write((command + commandTerminator).getBytes(settings.getEncoding()));
      }
      else {
        out.write((command + commandTerminator).getBytes());
      }
      out.flush();
      settings.fireEvent(new SendCommandEvent(settings, command));
      if(command != null && command.startsWith(strings[29])) {
        this.logger.info(strings[30]);
      }
      else {
        this.logger.info(command);
      }
    }
    catch (Exception ex) {
      this.logger.error(ex.toString());
      throw new FtpException(ex.getMessage(), ex);
    }
  }

  /**
   * Returns the last reply received from the FTP host.
   *
   * @return The Reply recieved from the FTP command.
   * @throws FtpException if an error occurs reading the reply from
   *                      the FTP host or if the host returned a negative reply.
   */
  public synchronized Reply readReply() throws FtpException {
    try {
      if (readerSocket != controlSocket) {
        readerSocket = controlSocket;
        if(settings.getEncoding() != null) {
          reader = new BufferedReader(new InputStreamReader(this.controlSocket.getInputStream(), settings.getEncoding()));
        }
        else {
          reader = new BufferedReader(new InputStreamReader(this.controlSocket.getInputStream()));
        }
      }
      
      Reply reply = Reply.read(reader);
      while (reply.isContinued()) {
        this.logger.info(reply.toString()); // print multi-line replies without the last one
        reply = Reply.read(reader);
      }
      settings.fireEvent(new ReplyEvent(settings, reply.toString()));
      this.logger.info(reply.toString());
      lastReply = reply;
      checkReply(reply);
      return reply;
    }
    catch (Exception ex) {
      throw new FtpException(ex.getMessage(), ex);
    }
  }

  private static void checkReply(Reply reply) throws FtpException {
    // If the server reply indicates a failure, throw an exception.
    if (reply.isNegative()) {
      throw new FtpException(reply.toString());
    }
  }

  public boolean isSslClose() {
    return sslClose;
  }

  public void setSslClose(boolean sslClose) {
    this.sslClose = sslClose;
  }

  public synchronized void setExtendedPassive(boolean passive) {
    this.extendedPassive = passive;
  }

  public synchronized boolean isExtendedPassive() {
    return this.extendedPassive;
  }

  public synchronized void setIpv6(boolean ipv6) {
    this.ipv6 = ipv6;
  }
  public synchronized boolean isIpv6() {
    return this.ipv6;
  }

  /**
   * Sends the user ID of the FTP user.
   *
   * @param user User Name.
   * @throws FtpException if host doesn't accept the user name.
   */
  public Reply sendUser(String user) throws FtpException {
    Assert.notNull(user);
    return sendCommand(strings[39] + user);
  }

  /**
   * Sends user's password.
   *
   * @param password User's password.
   * @throws FtpException if invalid password.
   */
  public Reply sendPassword(String password) throws FtpException {
    Assert.notNull(password);
    return sendCommand(strings[45] + password);
  }

  /**
   * Changes the current working directory on the FTP host.
   *
   * @param remoteDir The name of the directory to set as the working directory on the FTP host.
   * @throws FtpException if the working directory could not be changed.
   */
  public void changeDirectory(String remoteDir) throws FtpException {
    sendCommand(strings[33] + remoteDir);
  }

  /**
   * Creates a directory on the FTP host.
   *
   * @param remoteDir The name of the directory to create on the FTP host.
   * @throws NullPointerException if <i>remoteDir</i> is null.
   * @throws FtpException if the directory could not be created.
   */
  public void makeDirectory(String remoteDir) throws FtpException {
    Assert.notNull(remoteDir);
    sendCommand(strings[3] + remoteDir);
  }

  /**
   * Sends a No Operation FTP command.  Useful for checking the connection
   *
   * @throws FtpException if the No Operation command could not be sent.
   */
  public void sendNoop() throws FtpException {
    sendCommand(strings[32]);
  }

  /**
   * Deletes an empty directory on the FTP host.
   *
   * @param remoteDir The name of the directory to delete from the FTP host.
   * @throws NullPointerException if <i>remoteDir</i> is null.
   * @throws FtpException if the directory could not be deleted.
   */
  public void removeDirectory(String remoteDir) throws FtpException {
    Assert.notNull(remoteDir);
    sendCommand(strings[34] + remoteDir);
  }

  /**
   * Aborts a file transfer.
   *
   * @throws FtpException if the abort command could not be sent.
   */
  public void sendAbort() throws FtpException {
    sendCommand(strings[40]);
  }

  /**
   * Sends the Keep Alive command to the host, returns no information or status.
   */
  public void sendKeepAlive() throws FtpException {
    try {
      sendCommand(strings[28]);
    }
    catch (FtpException ex) {
    }
  }

  private void sendPassive() throws FtpException {
    String addressArgument = "";
    try {
      if (settings.hasFeatures()) {
        if (ipv6) {
          ipv6 = settings.isFeatureSupported(strings[54]);
        }
      }

      addressArgument = buildAddressArgument();

      if(ipv6) {
        sendExtendedPassive(addressArgument);
      }
      else {
        sendPortCommand(addressArgument);
      }
    }
    catch (FtpException ex) {
      throw ex;
    }
  }

  private void sendExtendedPassive(String addressArgument) throws FtpException {
    try {
      sendCommand(strings[50] + addressArgument);
    }
    catch (FtpException ex) {
      throw ex;
    }
  }

  private void sendPortCommand(String addressArgument) throws FtpException {
    try {
      sendCommand(strings[8] + addressArgument);
    }
    catch (FtpException ex) {
      throw ex;
    }
  }

  private String buildAddressArgument() throws FtpException {
    String result = "";
    byte[] localAddressBytes = getLocalAddressBytes();

    int addressLength = localAddressBytes.length;

    if (addressLength == ipv6Length && !ipv6) {
      throw new FtpException(strings[27]);
    }
    else if (addressLength == ipv6Length && ipv6) {
      result = formatEprtIpv6Argument(localAddressBytes);
    }
    else if (addressLength == ipv4Length && ipv6) {
      result = formatEprtIpv4Argument(localAddressBytes);
    }
    else if (addressLength == ipv4Length && !ipv6) {
      result = formatPortArgument(localAddressBytes);
    }

    return result;
  }

  private String formatPortArgument(byte[] localAddressBytes) {
    String result = "";

    for (int index = 0; index < localAddressBytes.length; index++) {
      int addressPart = localAddressBytes[index] & 0xff;
      result += addressPart + "";
    }

    int transportPort = ((SslTransport) transport).getLocalPort();
    result += Integer.toString((transportPort >> 8) & 0xff) + "";
    result += Integer.toString(transportPort & 0xff);

    return result;
  }

  /**
   * Replaces the current data transport with a new one and sends its
   * local address to the FTP host.
   */
  public synchronized void connectTo(int host_, int port_) throws FtpException {
    transport.close();
    transport = new SslTransport(this, host_, port_, privateData, sslContext);
    sendPassive();
  }

  private String formatEprtIpv4Argument(byte[] localAddressBytes) {
    String result = "";

    for (int index = 0; index < localAddressBytes.length; index++) {
      int addressPart = localAddressBytes[index] & 0xff;
      result += addressPart + "";
    }

    result = result.substring(0, result.length() - 1);
    return strings[12] + result + "" + getTransportPort() + "";
  }

  private String formatEprtIpv6Argument(byte[] localAddressBytes) {
    String result = "";

    for (int index = 0; index < localAddressBytes.length; index += 2) {
      String part1 = Integer.toString((localAddressBytes[index] & 0xff) + 256, 16).substring(1);
      String part2 = Integer.toString((localAddressBytes[index + 1] & 0xff) + 256, 16).substring(1);
      result += part1 + part2 + "";
    }

    result = result.substring(0, result.length() - 1);
    return strings[6] + result + "" + getTransportPort() + "";
  }

  private int getTransportPort() {
    int transportPort = ((SslTransport) transport).getLocalPort();
    String part1 = Integer.toString((transportPort >> 8) & 0xff);
    String part2 = Integer.toString(transportPort & 0xff);

    return Integer.parseInt(part1) * 256 + Integer.parseInt(part2);
  }

  private byte[] getLocalAddressBytes() throws FtpException {
    byte[] localAddressBytes = null;

    try {
      if (getLocalHost() != null) {
        localAddressBytes = InetAddress.getByName(getLocalHost()).getAddress();
      }
      else {
        localAddressBytes = this.controlSocket.getLocalAddress().getAddress();
      }
    }
    catch (Exception ex) {
      throw new FtpException(ex.getMessage(), ex);
    }

    return localAddressBytes;
  }

  /**
   * Asks the FTP host for a data address and prepares a transport that
   * connects to it.
   *
   * @throws FtpException if the command fails, or an invalid
   * response from the server is received.
   */
  public synchronized void openPassiveTransport(boolean passive) throws FtpException {
    Reply passiveReply = null;

    if (!extendedPassive) {
      passiveReply = sendCommand(strings[37]);
    }
    else {
      passiveReply = sendCommand(strings[38]);
    }

    String replyText = passiveReply.getText();
    String host = "";
    int port = 0;

    if (!extendedPassive) {
      int openParen = replyText.indexOf('(');

      if (openParen == -1) {
        StringTokenizer value = new StringTokenizer(replyText, "");

        if (value.countTokens() != 6) {
          throw new FtpException(strings[36]);
        }
      }
      else {
        int closeParen = replyText.indexOf(')');
        replyText = replyText.substring(openParen + 1, closeParen);
      }

      if (StringTools.isValidString(portAddress)) {
        if (isValidAddress(portAddress)) {
          host = portAddress;

          for (int index = 0; index < 4; index++) {
            int comma = replyText.indexOf(',');
            replyText = replyText.substring(comma + 1, replyText.length());
          }
        }
        else {
         throw new FtpException(strings[13]);
        }
      }
      else {
        for (int index = 0; index < 4; index++) {
          int comma = replyText.indexOf(',');
          host += replyText.substring(0, comma);
          replyText = replyText.substring(comma + 1, replyText.length());

          if (index != 3) {
            host += "";
          }
        }
      }

      int openPort = Integer.parseInt(replyText.substring(0, replyText.indexOf(',')));
      int lowPort = Integer.parseInt(replyText.substring(replyText.indexOf(',') + 1, replyText.length()));
      port = (256 * openPort) + lowPort;
    }
    else  {
      host = controlSocket.getInetAddress().getHostAddress();
      port = Integer.parseInt(parsePassiveHost(replyText));
    }

    if (hostOverride != null) {
      if(proxyHost == null) {
        transport = new ProxyTransport(this, this, settings.getHost(), host, port, settings.getTimeout(), privateData,
            secureFlag);
      }
      else {
        transport = new ProxyTransport(this, this, settings.getHost(), host, port, settings.getTimeout(), privateData,
             secureFlag, proxyHost, proxyPort, proxyUserId, proxyPassword, proxyType);
      }
    }
    else {
      if(proxyHost == null) {
        transport = new ProxyTransport(this, this, host, settings.getHost(), port, settings.getTimeout(), privateData,
            secureFlag);
      }
      else {
        transport = new ProxyTransport(this, this, host, settings.getHost(), port, settings.getTimeout(), privateData,
            secureFlag, proxyHost, proxyPort, proxyUserId, proxyPassword, proxyType);
      }
    }

  }

  /**
   * Sends a site command to the FTP host.
   *
   * @param remoteArgs arguments to append to the site command.
   * @throws FtpException if an error occurs sending the command to the FTP host.
   */
  public void sendSiteCommand(String remoteArgs) throws FtpException {
    Assert.notNull(remoteArgs);
    sendCommand(strings[48] + remoteArgs);
  }

  /**
   * Sets the mode to be used on a data connection.
   *
   * @param mode the mode to be used on a data connection.
   * @throws FtpException if an error occurs sending the command to the FTP host.
   */
  public void setDataMode(String mode) throws FtpException {
    Assert.notNull(mode);
    sendCommand(strings[25] + mode);
  }

  /**
   * Sets the structure of the transfer.
   *
   * @param structure char indicating validate structure.
   * @throws FtpException if an error occurs sending the command to the FTP host.
   */
  public void setStructure(char structure) throws FtpException {
    sendCommand(strings[7] + structure);
  }

  /**
   * Sends allocate command to FTP server.  Used to allocate space on the server.
   *
   * @param size The File size to allocate.
   * @throws FtpException if an error occurs sending the command to the FTP host.
   */
  public void sendAllocate(int size) throws FtpException {
    sendCommand(strings[24] + size);
  }

  /**
   * Sends allocate command to FTP server.  Used to allocate space on the server.
   *
   * @param size The File size to allocate.
   * @param recordSize the maximum size for individual records
   * @throws FtpException if an error occurs sending the command to the FTP host.
   */
  public void sendAllocateRecord(int size, int recordSize) throws FtpException {
    sendCommand(strings[24] + size + strings[23] + recordSize);
  }

  /**
   * Sends the account information of the FTP user.
   *
   * @param name Account Name.
   * @throws FtpException if an error occurs sending the command to the FTP host.
   */
  public void sendAccount(String name) throws FtpException {
    sendCommand (strings[5] + name);
  }

  /**
   * Uploads a file from the local machine to the FTP host.
   *
   * @param fileID specified file to upload from the local host.
   * @return socket for writing data to server
   * @throws FtpException if an error occurs storing the file.
   */
  public synchronized Socket openStoreChannel(String fileID) throws FtpException {
    Assert.notNull(fileID, strings[0]);
    return transport.openDataSocket(strings[2] + fileID);
  }

  /**
   * Retrieves a file from the FTP host.
   *
   * @param fileID specified file to download from the FTP host.
   * @throws FtpException if an error occurs retreiving the file.
   * @return socket for reading data from server
   */
  public synchronized Socket openRetrieveChannel(String fileID) throws FtpException {
    Assert.notNull(fileID, strings[0]);
    return transport.openDataSocket(strings[1] + fileID);
  }

  /**
   * Downloads a directory listing from the FTP host.
   *
   * @param fileID specified file or directory to list from the
   *               FTP host or null for current directory
   * @throws FtpException if an error occurs retreiving the info.
   * @return if fileID is null returns list socket, otherwise
   *         returns list socket for file
   */
  public synchronized Socket openListChannel(String fileID) throws FtpException {
    if(fileID != null) {
      return transport.openDataSocket(strings[52] + fileID);
    }
    else {
      return transport.openDataSocket(strings[51]);
    }
  }

  /**
   * Downloads a short form directory listing from the FTP host.
   *
   * @param fileID specified file or directory to list from the
   *               FTP host or "" for current directory
   * @throws FtpException if an error occurs retreiving the info.
   * @return socket for reading data from server
   */
  public synchronized Socket openNameListChannel(String fileID) throws FtpException {
    return transport.openDataSocket(strings[4] + fileID);
  }

  /**
   * Renames a file on the FTP host.
   *
   * @param oldName old file name.
   * @param newName new file name.
   * @throws FtpException if an error occurs renaming the file.
   */
  public synchronized void renameFile(String oldName, String newName) throws FtpException {
    Assert.notNull(oldName);
    Assert.notNull(newName);
    sendCommand(strings[11] + oldName);
    sendCommand(strings[10] + newName);
  }

  /**
   * Retrieves an operating system type of the host system.
   *
   * @throws FtpException if an error occurs retrieving the system type.
   */
  public void sendSystem() throws FtpException {
    sendCommand(strings[15]);
  }

  /**
   * Deletes a file from the FTP host.
   *
   * @param remoteFileName The name of the file to delete from the FTP host.
   * @throws FtpException if an error occurs deleting the file.
   * @throws NullPointerException if <i>remoteFileName</i> is null.
   */
  public void deleteFile(String remoteFileName) throws FtpException
  {
    Assert.notNull(remoteFileName);
    sendCommand(strings[31] + remoteFileName);
  }


  /**
   * Sends a command built from the given string to the FTP host.
   *
   * @param command The command text to send to the FTP host.
   * @throws FtpException if an error occurs sending the command to the FTP host.
   * @throws NullPointerException if <i>command</i> is null.
   */
  public void sendSiteCommandRaw(String command) throws FtpException
  {
    Assert.notNull(command);
    sendCommand(strings[18] + command);
  }

  /**
   * Sends an append command for a remote file to the FTP host.
   *
   * @param fileID the name of the file to append.
   * @throws FtpException if an error occurs sending the command.
   * @throws NullPointerException if <i>fileID</i> is null.
   */
  public void sendAppend(String fileID) throws FtpException {
    Assert.notNull(fileID);
    sendCommand(strings[14] + fileID);
  }


  /**
   * Gets the type of the system from the host.
   *
   * @return system type
   * @throws FtpException if an error occurs sending the command to the FTP host.
   */
  public String getSystemType() throws FtpException {
    return this.sendCommand(strings[49]).getText();
  }


  /**
   * Opens a data channel for a directory listing.
   *
   * @param listOption The option to be used.
   * @return socket for reading directory listing
   * @throws FtpException if the channel could not be opened.
   */
  public synchronized Socket openDirectoryListing(String listOption) throws FtpException {
    Assert.notNull(listOption);
    String base = strings[53];
    if (listOption != null && listOption.length() > 0) {
      listOption = " " + listOption;
    }
    else {
      listOption = "";
    }
    return transport.openDataSocket(base + listOption);
  }


  /**
   * Opens a data channel for a directory listing.
   *
   * @param listOption The option to be used.
   * @return socket for reading directory listing
   * @throws FtpException if the channel could not be opened.
   */
  public synchronized Socket openMlsdChannel(String listOption) throws FtpException {
    Assert.notNull(listOption);
    String base = strings[46];
    if (listOption.length() > 0) {
      listOption = " " + listOption;
    }
    else {
      listOption = "";
    }
    return transport.openDataSocket(base + listOption);
  }

  /**
   * Returns name of current directory.
   *
   * @return name of current directory.
   * @throws FtpException if the command fails.
   */
  public String getWorkingDirectory() throws FtpException {
    return sendCommand(strings[55]).getText();
  }

  /**
   * Gets the current server status.
   *
   * @return server status.
   * @throws FtpException if the command fails.
   */
  public String getServerStatus() throws FtpException {
    return sendCommand(strings[9]).getText();
  }


  /**
   * Gets the size of the specified remote file.
   *
   * @param remoteFile remote file to size.
   * @return remote file size
   * @throws FtpException if the command fails.
   */
  public String getFileSize(String remoteFile) throws FtpException {
    return sendCommand(strings[35] + remoteFile).getText();
  }

  /**
   * Gets remote file last modification time.
   *
   * @param remoteFile remote file.
   * @return last modification time
   * @throws FtpException if the command fails.
   */
  public String getModificationTime(String remoteFile) throws FtpException {
    return sendCommand(strings[17] + remoteFile).getText();
  }

  /**
   * Gets server status reply.
   *
   * @return status reply
   * @throws FtpException if the command fails.
   */
  public Reply getStatusReply() throws FtpException {
    return sendCommand(strings[19]);
  }

  /** Switches current control connection to TLS: saves original control connection in savedSocket member
   * replaces controlSocket with secure socket.
   *
   * @param arg argument sent with the command.
   * @throws FtpException if an error occurs authenticating.
   */
  public synchronized void authenticateTls (String arg) throws FtpException {
    sendCommand(strings[16] + arg);

    savedSocket = controlSocket;
    controlSocket = wrapSsl(controlSocket, false);
  }

  private String parsePassiveHost(String reply) throws FtpException {
    int beginDelimiterIndex = 0;
    int endDelimiterIndex = 0;

    System.out.println(strings[42] + reply);

    if (reply.indexOf("") != -1) {
      beginDelimiterIndex = reply.indexOf("");
      endDelimiterIndex = reply.indexOf("");
    }
    else if(reply.indexOf("") != -1) {
      beginDelimiterIndex = reply.indexOf("");
      endDelimiterIndex = reply.length();
    }
    else  {
      throw new FtpException(strings[41]);
    }

    String part = reply.substring(beginDelimiterIndex + 1, endDelimiterIndex);
    StringTokenizer address = new StringTokenizer(part.substring(0, part.length()), "" );
    String result = address.nextToken();

    return result;
  }

  private Socket wrapSsl (Socket socket, boolean clientMode) throws FtpException {
    SSLSocketFactory socketFactory = sslContext.getSocketFactory();
    String remoteHost = socket.getInetAddress().getHostName();
    int remotePort = socket.getPort();
    
    try {
      SSLSocket newSocket = (SSLSocket) socketFactory.createSocket(socket, remoteHost, remotePort, clientMode);
      newSocket.setUseClientMode(true);
      if (cipherSuites != null) {
        newSocket.setEnabledCipherSuites(cipherSuites);
      }
      
      if (hostVerifierField != null) {
        if (!hostVerifierField.isVerified()) {
          hostVerifierField.verify(newSocket.getSession());
        }
      }
      return newSocket;
    }
    catch (IOException ex) {
      throw new FtpException(ex.getMessage(), ex);
    }
  }
  
  /**
   * Sends the closing command to the FTP host, closes the secure control
   * socket if configured and switches back to the saved plain socket.
   *
   * @throws FtpException if the command fails.
   * @see #sendCommand
   */

  public void quit() throws FtpException {
    sendCommand(strings[44]);
    closeAndRestore();
  }

  private void closeAndRestore() throws FtpException {
    if (sslClose) {
      if (this.controlSocket instanceof SSLSocket) {
        try {
          this.controlSocket.close();
        }
        catch (Exception ex) {
          throw new FtpException(ex.getMessage());
        }
      }
    }
    if (this.savedSocket != null) {
      try {
        saveSslSocket();

        controlSocket = savedSocket;	
      }

      catch (Exception ex) {
        throw new FtpException(ex.getMessage(), ex);	
      }
    }
  }
  
  private void saveSslSocket() {
    if (this.controlSocket instanceof SSLSocket) {
      sslSocket = controlSocket;
    }
  }
  
  /** Sends an options command to the FTP host, ignoring a reply
   *  that starts with the expected refusal text.
   *
   * @throws FtpException if the command fails.
   * @see #sendCommand
   */

  public void sendOptionalCommand() throws FtpException {
    try {
      sendCommand(strings[22]);
    }
    catch (FtpException ex) {     
      if (!ex.getMessage().startsWith(strings[21])) {
        throw ex;
      }
    }
  }

  public synchronized void setProtection(char flag) throws FtpException {
    sendCommand(strings[47] + flag);
    privateData = (flag == PROT_PRIVATE);
  }

  private void setSocketTimeout(Socket s) throws FtpException {
    try {
      s.setSoTimeout(settings.getTimeout());
    }
    catch (Exception ex) {
      throw new FtpException(ex.getMessage(), ex);
    }
  }
  
  /**
   * Sets the port on the local machine for the data port that the
   * FtpConnection connects to.
   *
   * @param port_ A local port to connect to.
   */
  public void setDataPort(int port_) {
    this.dataPort = port_;
  }

  public void setLocalPort(int port_) {
    this.localPort = port_;
  }

  public Socket openDataChannelFor(String arg) throws FtpException {
    String base = strings[26];
    if(arg.length() > 0) {
      arg = " " + arg;
    }
    return transport.openDataSocket(base + arg);
  }

  public HostVerifier getHostVerifier() {
    return hostVerifierField;
  }

  public void setHostVerifier(HostVerifier hostVerifier) {
    this.hostVerifierField = hostVerifier;
  }

  static Socket wrapSslFor(FtpConnection connection, Socket socket, boolean clientMode) throws FtpException {
    return connection.wrapSsl(socket, clientMode);
  }

  static void setSocketTimeoutFor(FtpConnection connection, Socket socket) throws FtpException {
    connection.setSocketTimeout(socket);
  }

  static int getDataPort(FtpConnection connection) {
    return connection.dataPort;
  }
  
  static int getLocalPort(FtpConnection connection) {
    return connection.localPort;
  }
  
  static Logger getLogger(FtpConnection connection) {
    return connection.logger;
  }
  
  static ConnectionSettings getSettings(FtpConnection connection) {
    return connection.settings;
  } // end of getSettings

  // Decoding helpers for the obfuscated string table.
  private static char[] toCharArrayXor(String value) {
    char[] chars = value.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x5e;
    }
    return chars;
  }

  private static String decodeString(char[] chars) {
    for (int index = 0; index < chars.length; index++) {
      int key;
      switch (index % 5) {
        case 0:
          key = 57;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 124;
          break;
        case 3:
          key = 86;
          break;
        default:
          key = 94;
          break;
      }
      chars[index] = (char) (chars[index] ^ key);
    }
    return new String(chars).intern();
  }
}
