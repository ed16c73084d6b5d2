package com.elrorio.inet.client2;

import com.elrorio.inet.MimeMessage;
import com.elrorio.inet.header.HeaderException;
import com.elrorio.inet.util.MD5;
import com.elrorio.inet.util.TimedSocket;
import com.elrorio.util.LicenseChecker;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.Socket;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class ProtocolClient implements Serializable
{
    protected int mode = MODE_OFF;
    protected String host;
    protected int connectTimeout = 30000;
    protected int port = 110;
    protected int readTimeout = 30000;
    protected int timeout = 30000;

    protected BufferedInputStream reader;
    protected PrintWriter writer;
    private transient PrintStream log = System.out;

    private Socket socket;
    private String password;
    private String username;

    private transient Vector listeners = new Vector();

    private boolean logEnabled = false;
    private boolean deleteOnRetrieve = false;

    private static final int DEFAULT_PROXY_PORT = 1080;
    private static final String DEFAULT_PROXY_TYPE = xorChars(stringToChars(""));

    private String proxyHost = null;
    private int proxyPort = DEFAULT_PROXY_PORT;
    private String proxyUser = null;
    private String proxyPassword = null;
    private String proxyType = DEFAULT_PROXY_TYPE;

    public static final int MODE_OFF = 0;
    public static final int MODE_AUTO = MODE_OFF;
    public static final int MODE_ON = 1;

    private static final byte CR = 0x0d;
    private static final byte LF = 0x0a;
    private static final byte DOT = 0x2e;

    /**
     * Creates a new ProtocolClient object.
     */
    public ProtocolClient()
    {
    	LicenseChecker checker = new LicenseChecker();
    	
    	if (!checker.isValid())
    	{
    		throw new RuntimeException(checker.getMessages());
    	}
    }

    /**
     * Creates a new ProtocolClient object with host, username and password
     * @param host the remote host
     * @param username remote username
     * @param password remote password
     */
    public ProtocolClient(String host, String username, String password)
    {
        this();
        this.host = host;
        this.username = username;
        this.password = password;
    }

    /**
     * Sets the protocol mode.
     * @param mode set to MODE_ON or MODE_OFF
     */
    public void setMode(int mode)
    {
        switch (mode)
        {
        case ProtocolClient.MODE_ON:
            this.mode = mode;
            break;

        case ProtocolClient.MODE_OFF:
            this.mode = mode;
            break;

        default:
            this.mode = MODE_OFF;
        }
    }

    /**
     * Returns the mode that is currently set.
     * @see #setMode(int mode) setMode
     * @return the current mode
     */
    public int getMode()
    {
        return mode;
    }

    /**
     * Sets the connect timeout parameter. This parameter is the length of
     * time (in milliseconds) the client will wait after a connect attempt before
     * throwing an exception.
     * @param connectTimeout the connection timeout in milliseconds (ms).
     */
    public void setConnectTimeout(int connectTimeout)
    {
        this.connectTimeout = connectTimeout;
    }

    /**
     * Returns the current connection timeout in milliseconds (ms).
     * @return the connect wait timeout in milliseconds (ms).
     */
    public int getConnectTimeout()
    {
        return connectTimeout;
    }

    /**
     * Returns whether the client is connected to a host.
     * @return true if already connected to a host, otherwise false.
     */
    public boolean isConnected()
    {
        return writer != null;
    }

    /**
     * Sets whether the protocol trace will be enabled or not.
     * @param logEnabled true if protocol trace is enabled (default is false).
     */
    public void setLogEnabled(boolean logEnabled)
    {
        this.logEnabled = logEnabled;
    }

    /**
     * Returns whether protocol trace is enabled.
     * @return true if protocol trace is enabled, otherwise false.
     */
    public boolean isLogEnabled()
    {
        return logEnabled;
    }

    /**
     * Sets the log stream. This property is transient.
     * @param log the log stream.
     * @see PrintStream
     */
    public void setLog(PrintStream log)
    {
        this.log = log;
    }

    /**
     * Returns the log stream set in this property. This property is transient.
     * @return the log stream
     */
    public PrintStream getLog()
    {
        return log;
    }

    /**
     * Changes the delete on retrieve parameter. This parameter
     * determines whether or not a e-mail message will be deleted from the
     * server once it has been retrieved.
     *
     * @param deleteOnRetrieve a boolean -- true to enable delete on retrieve
     */
    public void setDeleteOnRetrieve(boolean deleteOnRetrieve)
    {
        this.deleteOnRetrieve = deleteOnRetrieve;
    }

    /**
     * Checks if delete on retrieve is enabled. This parameter
     * determines whether or not a e-mail message will be deleted from the
     * server once it has been retrieved.
     * @return true if enabled, otherwise false
     */
    public boolean isDeleteOnRetrieve()
    {
        return deleteOnRetrieve;
    }

    /**
     * Sets the mail host to which the client will connect to. The value of this
     * parameter is either an IP address or a host name.
     * @param host either an IP address or host name
     */
    public void setHost(String host)
    {
        synchronized (this)
        {
            this.host = host;
        }
    }

    /**
     * Returns the host to which the client is connecting. The value returned
     * is either an IP address or a host name.
     *
     * @return the current mail server host (as an IP address or host name)
     */
    public String getHost()
    {
        return host;
    }

    /**
     * Retrieves a single e-mail message from the mail server
     * @param messageNumber the message number of the e-mail message to be retrieved
     * @return a MimeMessage object
     * @exception ClientException thrown if the e-mail could not be retrieved
     */
    public MimeMessage retrieve(int messageNumber)
        throws ClientException
    {
        byte[] terminator = {};
        int byteCount = 0;
        int matchIndex = 0;

        try
        {
            synchronized (this)
            {
                int messageSize = getMessageSize(messageNumber);

                ByteArrayOutputStream stream = new ByteArrayOutputStream();

                sendCommandExpectOk(messages[16] + messageNumber, false);

                String reply = readLine(reader);
                fireLineReceived(reply);
                logLine(reply);

                if (reply.toLowerCase().startsWith(messages[0]))
                {
                    throw new ClientException(messages[17] + reply);
                }

                while (true)
                {
                    int nextByte = reader.read();
                    ++byteCount;

                    if ((byteCount % 1024) == 0)
                    {
                        fireProgress(messageNumber, byteCount, messageSize);
                    }

                    if (nextByte == -1)
                    {
                        break;
                    }

                    stream.write((byte)nextByte);

                    if (terminator[matchIndex] == nextByte)
                    {
                        ++matchIndex;
                    }
                    else
                    {
                        if (matchIndex != 0)
                        {
                            matchIndex = 0;
                        }

                        if (terminator[matchIndex] == nextByte)
                        {
                            ++matchIndex;
                        }
                    }

                    if (matchIndex == terminator.length)
                    {
                        break;
                    }
                }

                fireProgress(messageNumber, messageSize, messageSize);

                byte[] buffer = stream.toByteArray();

                // now - remove dotstuffing
                buffer = unstuffDots(buffer);

                MimeMessage m;

                if (buffer.length > 3)
                {
                    // strip terminator
                    byte[] temp = new byte[buffer.length - 3];
                    System.arraycopy(buffer, 0, temp, 0, buffer.length - 3);
                    m = new MimeMessage(temp);
                }
                else
                {
                    m = new MimeMessage(messages[25].getBytes());
                }

                stream.close();
                fireMessageRetrieved(m);

                if (deleteOnRetrieve)
                {
                    deleteMessage(messageNumber);
                }

                return m;
            }
        }
        catch (HeaderException e)
        {
            throw new ClientException(messages[26], e);
        }
        catch (IOException e)
        {
            throw new ClientException(messages[2], e);
        }
    }

    /**
     * Requests the number of messages on the server for the user.
     * @return the number of messages that exist on the server
     * @exception ClientException thrown if an error occurs issuing this command
     */
    public int getMessageCount()
        throws ClientException
    {
        try
        {
            synchronized (this)
            {
                sendCommandExpectOk(messages[9], false);

                String statusLine = readLine(reader);
                logLine(statusLine);
                fireLineReceived(statusLine);

                // return value of message count
                StringTokenizer tokens = new StringTokenizer(statusLine);
                String response = tokens.nextToken();

                if (messages[0].equalsIgnoreCase(response))
                {
                    throw new ClientException(messages[8] + statusLine);
                }

                try
                {
                    // attempt to get count
                    return Integer.parseInt(tokens.nextToken().trim());
                }
                catch (Exception e)
                {
                    return -1;
                }
            }
        }
        catch (IOException e)
        {
            throw new ClientException(messages[2], e);
        }
    }

    /**
     * Prepares to open input stream to read a specific e-mail.
     * @param messageNumber the message number of the e-mail
     * @return the DotStuffingReader
     * @exception ClientException thrown if an exception occurred
     */
    public DotStuffingReader openMessageStream(int messageNumber)
        throws ClientException
    {
        try
        {
            sendCommandExpectOk(messages[16] + messageNumber, false);

            String reply = readLine(reader);
            fireLineReceived(reply);
            logLine(reply);

            if (reply.toLowerCase().startsWith(messages[0]))
            {
                throw new ClientException(messages[17] + reply);
            }

            return new DotStuffingReader(reader);
        }
        catch (IOException e)
        {
            throw new ClientException(messages[18]);
        }
    }

    /**
     * Requests the size of the e-mail message on the server.
     * The size returned will be the number of bytes within the message.
     * If the size cannot be parsed from the reply, then -1 is returned.
     * @param messageNumber the message number of the e-mail
     * @return the size in bytes of the message requested
     * @exception ClientException thrown if an error occurs while issuing the command
     */
    public int getMessageSize(int messageNumber)
        throws ClientException
    {
        try
        {
            synchronized (this)
            {
                sendCommandExpectOk(messages[20] + messageNumber, false);

                String sizeResponse = readLine(reader);
                logLine(sizeResponse);
                fireLineReceived(sizeResponse);

                StringTokenizer tokens = new StringTokenizer(sizeResponse);
                String responseCode = tokens.nextToken();

                if (messages[0].equalsIgnoreCase(responseCode))
                {
                    throw new ClientException(messages[19] + sizeResponse);
                }

                try
                {
                    // message ID
                    tokens.nextToken();

                    // try to get the message size
                    return Integer.parseInt(tokens.nextToken().trim());
                }
                catch (Exception e)
                {
                    return -1;
                }
            }
        }
        catch (IOException e)
        {
            throw new ClientException(messages[2], e);
        }
    }

    /**
     * Retrieves all of the emails from the server.
     *
     * @exception ClientException thrown if the email could not be retrieved
     * @return an enumeration of MimeMessage objects
     */
    public Enumeration retrieveAll()
        throws ClientException
    {
        Vector vm = new Vector();

        synchronized (this)
        {
            int messageCount = getMessageCount();

            for (int i = 1; i <= messageCount; i++)
            {
                vm.addElement(retrieve(i));
            }
        }

        return vm.elements();
    }

    /**
     * Sets the password parameter. This is the password that the client
     * will use to authenticate the username you specified to the mail
     * server.
     * @param password the password that will be used with the username for authentication
     */
    public void setPassword(String password)
    {
        synchronized (this)
        {
            this.password = password;
        }
    }

    /**
     * Sets the value of the port parameter. This is the remote
     * port at which the client will attempt to connect to.
     * @param port the port number
     */
    public void setPort(int port)
    {
        this.port = port;
    }

    /**
     * Returns the value of the port parameter. This is the remote
     * port at which the client will attempt to connect to.
     * @return the port number
     */
    public int getPort()
    {
        return port;
    }

    /**
     * Sets the read timeout parameter. This parameter is the length of time in
     * milliseconds, that the client will wait for incoming data without getting
     * any from the mail server. If the inter-data wait exceeds this value,
     * then the client will assume that the connection has been severed and
     * throw an exception the next time a method is invoked.
     * @param readTimeout the timeout (in milliseconds) for when reading from the socket
     */
    public void setReadTimeout(int readTimeout)
    {
        this.readTimeout = readTimeout;
    }

    /**
     * Returns the current read timeout parameter setting. This parameter is the
     * length of time in milliseconds, that the client will wait for incoming data
     * without getting any from the mail server. If the inter-data wait exceeds
     * this value, then the client will assume that the connection has been
     * severed and throw an exception the next time a method is invoked.
     * @return the read wait timeout in milliseconds (ms)
     */
    public int getReadTimeout()
    {
        return readTimeout;
    }

    /**
     * Sets the timeout for client I/O. This sets the connect and the read timeout
     * with the one timeout value. The timeout value determines how long to wait
     * for I/O operations between the client and the remote host. If this is set
     * to 0, then this is interpreted as an indefinite timeout.
     * @param timeout the timeout (in milliseconds)
     */
    public void setTimeout(int timeout)
    {
        this.timeout = timeout;
        setConnectTimeout(timeout);
        setReadTimeout(timeout);
    }

    /**
     * Returns the timeout for client I/O. This is the value that is set for
     * the timeout value during connection. If the returns a 0, then this indicates
     * an indefinite timeout.
     * @return the timeout for I/O (in milliseconds)
     */
    public int getTimeout()
    {
        return timeout;
    }

    /**
     * Sends a command with the given argument and returns the last token within
     * the response from the server. All other tokens are ignored.
     * @param argument a command argument
     * @exception ClientException thrown if the command fails
     * @return the last token from the response received from the server
     */
    public String sendCommandForToken(int argument)
        throws ClientException
    {
        String reply = sendCommand(messages[22] + argument);

        StringTokenizer tokens = new StringTokenizer(reply);

        while (tokens.hasMoreTokens())
        {
            reply = tokens.nextToken();
        }

        return reply;
    }

    /**
     * Sends a command with two numeric arguments and returns its
     * multiple-line response.
     * @param first the first numeric argument
     * @param second the second numeric argument
     * @return the response as one string, with trailing line ends to preserve white-space
     * @exception ClientException thrown if the command generates an error
     */
    public String sendNumericMultiLineCommand(int first, int second)
        throws ClientException
    {
        return sendMultiLineCommand(messages[15] + first + " " + second);
    }

    /**
     * Sets a new username.
     * @param username the e-mail username on the server
     */
    public void setUsername(String username)
    {
        synchronized (this)
        {
            this.username = username;
        }
    }

    /**
     * Returns the username currently set for this client.
     * @return the username for the server
     */
    public String getUsername()
    {
        return username;
    }

    /**
     * Sets the credentials to authenticate with the proxy.
     * If the parameters are null, then they will be assumed to not
     * be set.
     * @param proxyUser the proxy username
     * @param proxyPassword the proxy password
     */
    public void setProxyCredentials(String proxyUser, String proxyPassword)
    {
        this.proxyUser = proxyUser;
        this.proxyPassword = proxyPassword;
    }

    /**
     * Sets proxy settings.
     * @param proxyHost an IP address or a host name
     * @param proxyPort the proxy port (defaults to 1080)
     */
    public void setProxy(String proxyHost, int proxyPort)
    {
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
    }

    /**
     * Sets proxy type.
     *
     * @param type the proxy type
     */
    public void setProxyType(String type)
    {
        this.proxyType = type;
    }

    /**
     * Resets the proxy settings to null and the default port.
     */
    public void resetProxy()
    {
        setProxyCredentials(null, null);
        setProxy(null, DEFAULT_PROXY_PORT);
        setProxyType(DEFAULT_PROXY_TYPE);
    }

    /**
     * Adds a client listener to be fired when client events occur
     * @param listener the listener to add
     */
    public synchronized void addListener(ClientListener listener)
    {
        listeners.addElement(listener);
    }

    /**
     * Opens a connection to the server with the parameters that the
     * user set prior to this method being called. If a proxy
     * host has been set, then this connection will be routed via
     * the proxy.
     */
    public void connect()
        throws ClientException
    {
        try
        {
            synchronized (this)
            {
                if (isConnected())
                {
                    throw new ClientException(messages[21] + host + "" + port);
                }

                if (this.proxyHost == null)
                {
                    socket = TimedSocket.getSocket(host, port, connectTimeout);
                }
                else
                {
                    socket = TimedSocket.getSocket(host, port, connectTimeout, proxyHost, proxyPort, proxyUser, proxyPassword, proxyType);
                }

                if (readTimeout > 0)
                {
                    socket.setSoTimeout(readTimeout);
                }

                reader = new BufferedInputStream(socket.getInputStream());
                writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
                String hello = readLine(reader);
                logLine(hello);

                if (mode == MODE_ON)
                {
                    authenticateDigest(hello);
                }
                else
                {
                    // authenticate as usual
                    login(hello);
                }

                fireConnected();
            }
        }
        catch (IOException e)
        {
            throw new ClientException(messages[2], e);
        }
    }

    /**
     * Marks a message for deletion.
     * @param messageNumber the message number to be deleted
     * @exception ClientException thrown if the command fails
     */
    public void deleteMessage(int messageNumber)
        throws ClientException
    {
        sendCommand(messages[27] + messageNumber);
    }

    /**
     * Disconnects the client from the mail server.
     */
    public void disconnect()
        throws ClientException
    {
        try
        {
            synchronized (this)
            {
                sendCommandExpectOk(messages[13], true);
                reader.close();
                writer.close();
                socket.close();
            }
        }
        catch (IOException e)
        {
            throw new ClientException(messages[2], e);
        }
        catch (NullPointerException e)
        {
            throw new ClientException(messages[14]);
        }
        finally
        {
            writer = null;
            reader = null;
            socket = null;
            fireDisconnected();
        }
    }

    /**
     * Sends a command to the mail server.
     * @param command the command that must be sent to the server
     * @exception ClientException thrown if an error occurs writing the command to the socket
     * @return the server response (first line only)
     */
    public String sendCommand(String command)
        throws ClientException
    {
        return sendCommandExpectOk(command, true);
    }

    /**
     * Sends a command as a client and, if requested, reads the reply line
     * and fails unless it starts with the expected success prefix.
     * @param command the command that must be sent to the server
     * @param waitResponse true if waiting for the server response
     * @return the server response (first line only)
     */
    public String sendCommandExpectOk(String command, boolean waitResponse)
        throws ClientException
    {
        String commandReply = null;

        try
        {
            synchronized (this)
            {
                logLine(command);
                command += LINE_END;
                writer.print(command);
                writer.flush();
                fireCommandSent(command);

                if (waitResponse == true)
                {
                    commandReply = readLine(reader);
                    logLine(commandReply);
                    fireLineReceived(commandReply);

                    if (!commandReply.toLowerCase().startsWith(messages[4]))
                    {
                        throw new ClientException(messages[1] + command + messages[3] + commandReply);
                    }
                }
            }

            return commandReply;
        }
        catch (IOException e)
        {
            throw new ClientException(messages[10] + command, e);
        }
    }

    /**
     * Sends a mail command to the server that returns a multiple-line response.
     * The lines are read until an empty line is received. If the first reply
     * line reports an error, a ClientException is thrown.
     * @param command the command to be sent to the server
     * @return the multiple-line response to the command from the server
     * @exception ClientException thrown if the mail host returned an error for this command
     */
    public String sendMultiLineCommand(String command)
        throws ClientException
    {
        StringBuffer result = new StringBuffer();

        try
        {
            synchronized (this)
            {
                sendCommandExpectOk(command, false);

                String commandReply = readLine(reader);
                logLine(commandReply);
                fireLineReceived(commandReply);

                if (commandReply.toLowerCase().startsWith(messages[0]))
                {
                    throw new ClientException(messages[1] + command + messages[3] + commandReply);
                }

                if (commandReply.toLowerCase().startsWith(messages[4]))
                {
                    while (true)
                    {
                        commandReply = readLine(reader);

                        if (commandReply.equals(""))
                        {
                            break;
                        }

                        result.append(commandReply);
                        result.append(LINE_END);
                    }
                }
            }
        }
        catch (IOException e)
        {
            throw new ClientException(messages[2], e);
        }

        return result.toString();
    }

    /**
     * Removes a client listener
     *
     * @see #addListener(ClientListener listener) addListener
     * @param listener the listener to remove
     */
    public synchronized void removeListener(ClientListener listener)
    {
        if (listeners.contains(listener))
        {
            listeners.removeElement(listener);
        }
    }

    /**
     * Logs incoming or outgoing lines while protocol trace is enabled
     * @param line the line to log in the protocol trace stream
     */
    protected void logLine(String line)
    {
        if (this.logEnabled)
        {
            // lines with this prefix are logged as a fixed replacement text
            if (line.startsWith(messages[12]))
            {
                log.println(messages[11]);
                return;
            }

            log.println(line);
        }
    }

    /**
     * Fires a command has been sent event
     *
     * @param command the command sent to the server
     */
    protected void fireCommandSent(String command)
    {
        Vector v = new Vector();

        CommandSentEvent evt = new CommandSentEvent(this, command);

        synchronized (this)
        {
            v = (Vector)listeners.clone();
        }

        for (int i = 0; i < v.size(); i++)
        {
            ClientListener listener = (ClientListener)v.elementAt(i);
            listener.onCommandSent(evt);
        }
    }

    /**
     * Fire connected event.
     */
    protected void fireConnected()
    {
        Vector v = new Vector();

        ConnectedEvent evt = new ConnectedEvent(this, getHost());

        synchronized (this)
        {
            v = (Vector)listeners.clone();
        }

        for (int i = 0; i < v.size(); i++)
        {
            ClientListener listener = (ClientListener)v.elementAt(i);
            listener.onConnected(evt);
        }
    }

    /**
     * Fires disconnected event
     */
    protected void fireDisconnected()
    {
        Vector v = new Vector();

        DisconnectedEvent evt = new DisconnectedEvent(this, getHost());

        synchronized (this)
        {
            v = (Vector)listeners.clone();
        }

        for (int i = 0; i < v.size(); i++)
        {
            ClientListener listener = (ClientListener)v.elementAt(i);
            listener.onDisconnected(evt);
        }
    }

    /**
     * Fires progress update event
     *
     * @param messageNumber the message number of message being retrieved
     * @param bytesRead the number of bytes retrieved for the specified message
     * @param messageSize the size of the message being retrieved
     */
    protected void fireProgress(int messageNumber, long bytesRead, long messageSize)
    {
        Vector v = new Vector();

        ProgressEvent evt = new ProgressEvent(this, messageNumber, bytesRead, messageSize);

        synchronized (this)
        {
            v = (Vector)listeners.clone();
        }

        for (int i = 0; i < v.size(); i++)
        {
            ClientListener listener = (ClientListener)v.elementAt(i);
            listener.onProgress(evt);
        }
    }

    /**
     * Fires a message retrieved event
     * @param mimeMessage a MimeMessage object containing all the headers and body of the retrieved e-mail message
     */
    protected void fireMessageRetrieved(MimeMessage mimeMessage)
    {
        Vector v = new Vector();

        ResultEvent evt = new ResultEvent(this, mimeMessage);

        synchronized (this)
        {
            v = (Vector)listeners.clone();
        }

        for (int i = 0; i < v.size(); i++)
        {
            ClientListener listener = (ClientListener)v.elementAt(i);
            listener.onResult(evt);
        }
    }

    /**
     * Fires a line parsed event
     * @param lineParsed the line that was parsed from the server
     */
    protected void fireLineReceived(String lineParsed)
    {
        Vector v = new Vector();

        LineEvent evt = new LineEvent(this, lineParsed);

        synchronized (this)
        {
            v = (Vector)listeners.clone();
        }

        for (int i = 0; i < v.size(); i++)
        {
            ClientListener listener = (ClientListener)v.elementAt(i);
            listener.onLine(evt);
        }
    }

    /**
     * Perform digest authentication.
     *
     * @param greeting buffer containing the connection greeting
     */
    protected void authenticateDigest(String greeting)
        throws ClientException
    {
        if (greeting == null)
        {
            throw new ClientException(messages[23]);
        }

        int start = greeting.indexOf("");

        int end = greeting.indexOf("", start);

        try
        {
            String timeStamp = greeting.substring(start, end + 1);

            MD5 m = new MD5(timeStamp + password);

            synchronized (this)
            {
                sendCommand(messages[24] + username + " " + m.getHash());
            }
        }
        catch (IndexOutOfBoundsException e)
        {
            throw new ClientException(messages[23]);
        }
    }

    /**
     * Send commands to login to the server
     * @param hello the first line of the greeting from the server
     */
    protected void login(String hello)
        throws ClientException
    {
        try
        {
            synchronized (this)
            {
                sendCommand(messages[7] + username);
                sendCommand(messages[6] + password);
            }
        }
        catch (Exception e)
        {
            throw new ClientException(messages[5]);
        }
    }

    /**
     * Reads a single line from the server
     * @param in the incoming byte array
     * @return the read line, as a String
     */
    protected String readLine(InputStream in)
        throws IOException
    {
        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();

        for (int singleChar; ((singleChar = in.read()) != LF) && (singleChar != -1);)
        {
            if (singleChar == CR)
            {
                continue;
            }

            byteOutputStream.write((byte)singleChar);
        }

        return byteOutputStream.toString();
    }

    /**
     * Remove dot from incoming multi-line send block if a dot is at the start of a line
     * @param block the byte array
     * @return the block without the stuffed dots
     */
    private static byte[] unstuffDots(byte[] block)
    {
        boolean crlfDot = false;
        int prevChar = -1;
        int prevPrevChar = -1;

        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        byte currentChar;

        for (int i = 0; i < block.length; i++)
        {
            currentChar = block[i];

            if (currentChar == DOT)
            {
                if (prevChar == LF && prevPrevChar == CR)
                {
                    crlfDot = true;
                    stream.write(currentChar);
                }
                else if (prevChar == DOT)
                {
                    if (crlfDot)
                    {
                        crlfDot = false;
                    }
                    else
                    {
                        crlfDot = false;
                        stream.write(currentChar);
                    }
                }
                else
                {
                    crlfDot = false;
                    stream.write(currentChar);
                }
            }
            else
            {
                crlfDot = false;
                stream.write(currentChar);
            }

            prevPrevChar = prevChar;
            prevChar = currentChar;
        }

        return stream.toByteArray();
    }

    private static final String LINE_END = xorChars(stringToChars(""));
    private static final String[] messages = {
        xorChars(stringToChars("")),
        xorChars(stringToChars("")),
        xorChars(stringToChars("")),
        xorChars(stringToChars("")),
        xorChars(stringToChars("")),
        xorChars(stringToChars("")),
        xorChars(stringToChars("")),
        xorChars(stringToChars("")),
        xorChars(stringToChars("")),
        xorChars(stringToChars("")),
        xorChars(stringToChars("")),
        xorChars(stringToChars("")),
        xorChars(stringToChars("")),
        xorChars(stringToChars("")),
        xorChars(stringToChars("")),
        xorChars(stringToChars("")),
        xorChars(stringToChars("")),
        xorChars(stringToChars("")),
        xorChars(stringToChars("")),
        xorChars(stringToChars("")),
        xorChars(stringToChars("")),
        xorChars(stringToChars("")),
        xorChars(stringToChars("")),
        xorChars(stringToChars("")),
        xorChars(stringToChars("")),
        xorChars(stringToChars("")),
        xorChars(stringToChars("")),
        xorChars(stringToChars("")),
    };

    private static char[] stringToChars(String text)
    {
        char[] crypto = text.toCharArray();

        if (crypto.length == 1)
        {
            crypto[0] ^= 13;
        }

        return crypto;
    }

    private static String xorChars(char[] buffer)
    {
        for (int i = 0, length = buffer.length; i < length; i++)
        {
            switch (i % 5)
            {
            case 0:
                buffer[i] ^= 62;
                break;

            case 1:
                buffer[i] ^= 69;
                break;

            case 2:
                buffer[i] ^= 11;
                break;

            case 3:
                buffer[i] ^= 88;
                break;

            default:
                buffer[i] ^= 13;
                break;
            }
        }

        return new String(buffer).intern();
    }
}
