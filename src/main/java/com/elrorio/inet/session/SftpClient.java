package com.elrorio.inet.session;

import com.elrorio.inet.ConnectionManager2;
import com.elrorio.inet.SshSessionChannel;
import com.elrorio.inet.TerminalSize;
import com.elrorio.inet.d.AddressFilter;
import com.elrorio.inet.config.ClientConfig;
import com.elrorio.inet.ssh.SshParameters;
import com.elrorio.inet.connection.SessionInfo;
import com.elrorio.inet.connection.SessionAddressFilter;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Assert;
import com.elrorio.util.LicenseChecker;
import com.elrorio.util.Logger;
import com.elrorio.util.event.AbstractEvent;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Client for an interactive session channel.  Registered listeners are
 * notified on connect, on disconnect and for every piece of data read from
 * the channel.
 */
public class SftpClient {
    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;
    public static final int CODE_3 = 3;
    public static final int CODE_4 = 4;
    public static final int CODE_5 = 5;
    public static final int CODE_6 = 6;
    public static final int CODE_20 = 20;
    public static final int CODE_21 = 21;
    public static final int CODE_30 = 30;
    public static final int CODE_31 = 31;
    public static final int CODE_50 = 50;
    public static final int CODE_51 = 51;
    public static final int CODE_52 = 52;
    public static final int CODE_53 = 53;
    public static final int CODE_60 = 60;
    public static final int CODE_80 = 80;
    public static final int CODE_81 = 81;
    public static final int CODE_82 = 82;
    public static final int CODE_90 = 90;
    public static final int CODE_91 = 91;
    public static final int CODE_92 = 92;
    public static final int CODE_93 = 93;
    public static final int CODE_94 = 94;
    public static final int CODE_95 = 95;
    public static final int CODE_96 = 96;
    public static final int CODE_97 = 97;
    public static final int CODE_98 = 98;
    public static final int CODE_99 = 99;
    public static final int CODE_100 = 100;

    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;
    public static final int TYPE_6 = 6;
    public static final int TYPE_7 = 7;
    public static final int TYPE_8 = 8;
    public static final int TYPE_9 = 9;
    public static final int TYPE_10 = 10;
    public static final int TYPE_11 = 11;
    public static final int TYPE_12 = 12;
    public static final int TYPE_13 = 13;
    public static final int TYPE_14 = 14;
    public static final int TYPE_15 = 15;

    public static final String TEXT_1 = to(to(""));
    public static final String TEXT_2 = to(to(""));
    public static final String TEXT_3 = to(to(""));
    public static final String TEXT_4 = to(to(""));
    public static final String TEXT_5 = to(to(""));
    public static final String TEXT_6 = to(to(""));
    public static final String TEXT_7 = to(to(""));
    public static final String TEXT_8 = to(to(""));
    public static final String TEXT_9 = to(to(""));
    public static final String TEXT_10 = to(to(""));
    public static final String TEXT_11 = to(to(""));
    public static final String TEXT_12 = to(to(""));
    public static final String TEXT_13 = to(to(""));
    public static final String TEXT_14 = to(to(""));
    public static final String TEXT_15 = to(to(""));
    public static final String TEXT_16 = to(to(""));
    public static final String TEXT_17 = to(to(""));
    public static final String TEXT_18 = to(to(""));
    public static final String TEXT_19 = to(to(""));
    public static final String TEXT_20 = to(to(""));
    public static final String TEXT_21 = to(to(""));
    public static final String TEXT_22 = to(to(""));
    public static final String TEXT_23 = to(to(""));
    public static final String TEXT_24 = to(to(""));
    public static final String TEXT_25 = to(to(""));
    public static final String TEXT_26 = to(to(""));
    public static final String TEXT_27 = to(to(""));
    public static final String TEXT_28 = to(to(""));
    public static final String TEXT_29 = to(to(""));
    public static final String TEXT_30 = to(to(""));
    public static final String TEXT_31 = to(to(""));
    public static final String TEXT_32 = to(to(""));
    public static final String TEXT_33 = to(to(""));
    public static final String TEXT_34 = to(to(""));
    public static final String TEXT_35 = to(to(""));
    public static final String TEXT_36 = to(to(""));
    public static final String TEXT_37 = to(to(""));
    public static final String TEXT_38 = to(to(""));
    public static final String TEXT_39 = to(to(""));
    public static final String TEXT_40 = to(to(""));
    public static final String TEXT_41 = to(to(""));
    public static final String TEXT_42 = to(to(""));
    public static final String TEXT_43 = to(to(""));
    public static final String TEXT_44 = to(to(""));
    public static final String TEXT_45 = to(to(""));
    public static final String TEXT_46 = to(to(""));
    public static final String TEXT_47 = to(to(""));
    public static final String TEXT_48 = to(to(""));
    public static final String TEXT_49 = to(to(""));
    public static final String TEXT_50 = to(to(""));
    public static final String TEXT_51 = to(to(""));
    public static final String TEXT_52 = to(to(""));
    public static final String TEXT_53 = to(to(""));
    public static final String TEXT_54 = to(to(""));
    public static final String TEXT_55 = to(to(""));
    public static final String TEXT_56 = to(to(""));
    public static final String TEXT_57 = to(to(""));

    private static final int DEFAULT_PORT = 22;
    private static final int DEFAULT_TIMEOUT = 30000;
    private static final int WINDOW_SIZE = 65535;
    private static final int PACKET_SIZE = 32 * 1024;
    public static final String DEFAULT_REMOTE_PATH = to(to(""));
    private static final int DEFAULT_CHARS = 80;
    private static final int DEFAULT_ROWS = 24;
    private static final int DEFAULT_WIDTH = 640;
    private static final int DEFAULT_HEIGHT = 480;

    /**
     * Collection (Vector) of listeners.
     */
    private final Vector listeners;

    /**
     * Debugger.
     */
    private Logger logger;

    /**
     * Client parameters.
     */
    private SshParameters clientParameters;


    private ConnectionFactory connectionFactory;
    private ConnectionManager2 connectionManager;
    private SshSessionChannel channel;

    private int windowSize;
    private int packetSize;

    private String remotePath;
    private int chars;
    private int rows;
    private int width;
    private int height;

    private boolean receiving;
    private boolean binaryMode;
    private String encoding;

    /**
     * Constructs the client with a default connection factory.
     *
     * @param parameters Non-null parameters.
     */
    public SftpClient(SshParameters parameters) {
        this(parameters, new ConnectionFactory());
        connectionFactory.getBuffers().setFilter(parameters.getFilter());
    }

    /**
     * Constructs the client.
     *
     * @param parameters Non-null parameters.
     * @param connectionFactory Non-null connection factory.
     */
    public SftpClient(SshParameters parameters, ConnectionFactory connectionFactory) {
        int counter = FlowState.counter;
        listeners = new Vector();
        logger = new Logger(Logger.Level.OFF, System.out);
        clientParameters = null;
        this.connectionFactory = null;
        connectionManager = null;
        channel = null;
        windowSize = WINDOW_SIZE;
        packetSize = PACKET_SIZE;
        remotePath = DEFAULT_REMOTE_PATH;
        chars = DEFAULT_CHARS;
        rows = DEFAULT_ROWS;
        width = DEFAULT_WIDTH;
        height = DEFAULT_HEIGHT;
        receiving = true;
        binaryMode = false;
        encoding = null;

        Assert.notNull(parameters);
        Assert.notNull(connectionFactory);

        LicenseChecker licenseChecker = new LicenseChecker();
        if (!licenseChecker.isValid()) {
            throw new RuntimeException(licenseChecker.getMessages());
        }

        clientParameters = new SshParameters(parameters);
        this.connectionFactory = connectionFactory;
        if (AbstractEvent.state != 0) {
            counter++;
            FlowState.counter = counter;
        }
    }

    /**
     * Constructs the client.
     *
     * @param host Host, not <B>null</B>.
     * @param port Port.
     * @param user Username.
     * @param password Password.
     * @param connectionFactory Connection factory.
     */
    public SftpClient(String host, int port, String user, String password, ConnectionFactory connectionFactory) {
        this(new SshParameters(host, port, user, password), connectionFactory);
        clientParameters.setTimeout(DEFAULT_TIMEOUT);
    }

    /**
     * Constructs the client.
     *
     * @param host Host, not <B>null</B>.
     * @param port Port.
     * @param user Username.
     * @param password Password.
     */
    public SftpClient(String host, int port, String user, String password) {
        this(host, port, user, password, new ConnectionFactory());
    }

    /**
     * Constructs the client with an empty password.
     *
     * @param host Host, not <B>null</B>.
     * @param port Port.
     * @param user Username.
     */
    public SftpClient(String host, int port, String user) {
        this(host, port, user, "");
    }

    /**
     * Constructs the client for the default port.
     *
     * @param host Host, not <B>null</B>.
     * @param user Username.
     * @param password Password.
     */
    public SftpClient(String host, String user, String password) {
        this(host, DEFAULT_PORT, user, password);
    }

    /**
     * Constructs the client for the default port with an empty password.
     *
     * @param host Host, not <B>null</B>.
     * @param user Username.
     */
    public SftpClient(String host, String user) {
        this(host, user, "");
    }

    /**
     * Returns the host.
     *
     * @return Host.
     */
    public String getHost() {
        return clientParameters.getHost();
    }

    /**
     * Returns the port.
     *
     * @return Port.
     */
    public int getPort() {
        return clientParameters.getPort();
    }

    /**
     * Returns whether incoming data is read and passed to the listeners.
     *
     * @return To receive.
     */
    public boolean isReceiving() {
        return receiving;
    }

    /**
     * Sets whether incoming data is read and passed to the listeners.
     *
     * @param receive To receive.
     */
    public void setReceiving(boolean receive) {
        this.receiving = receive;
    }

    /**
     * Add listener.
     *
     * @param listener Listener.
     */
    public void addListener(ExchangeListener listener) {
        synchronized (listeners) {
            listeners.addElement(listener);
        }
    }

    /**
     * Remove listener.
     *
     * @param listener Listener.
     */
    public void removeListener(ExchangeListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Sets debug mode.
     * <I>Debug mode is off by default.</I>
     *
     * @param debug Debug mode.
     */
    synchronized public void setDebug(boolean debug) {
        Logger.Level level = debug ? Logger.Level.FINE : Logger.Level.OFF;
        connectionFactory.setLogLevel(level);
        logger.setLevel(level);
    }

    /**
     * Returns whether the debugger is on.
     *
     * @return Debugger.
     */
    synchronized public boolean isDebug() {
        return logger.getLevel() != Logger.Level.OFF;
    }

    synchronized public PrintStream getDebugStream() {
        return logger.getStream();
    }

    /**
     * Sets the <B>PrintStream</B> that debug results are written to.
     *
     * @param debugStream PrintStream.
     * @throws IllegalStateException When connected.
     */
    synchronized public void setDebugStream(PrintStream debugStream) {
        if (isConnected()) {
            throw new IllegalStateException(MESSAGES[0]);
        }

        logger.close();
        connectionFactory.setLogStream(debugStream);
        logger = connectionFactory.newLogger();
    }

    /**
     * Sets the remote path.
     *
     * @param path Remote path, not <B>null</B>.
     */
    public void setRemotePath(String path) {
        Assert.notNull(path);

        remotePath = path;
    }

    /**
     * Returns whether binary mode is set.
     * <br> <i> The default is false.</i>
     *
     * @return Binary mode.
     */
    public boolean isBinaryMode() {
        return binaryMode;
    }

    public void setBinaryMode(boolean binary) {
        this.binaryMode = binary;
    }

    public int getTimeout() {
        return clientParameters.getTimeout();
    }

    public void setTimeout(int timeout) {
        clientParameters.setTimeout(timeout);
    }

    public int getBufferSize() {
        return clientParameters.getBufferSize();
    }

    public void setBufferSize(int size) {
        clientParameters.setBufferSize(size);
    }

    /**
     * Returns the connection info.
     *
     * @return The connection info, or null if not available.
     */
    public SessionInfo getConnectionInfo() {
        AddressFilter filter = connectionFactory.getBuffers().getFilter();
        return filter instanceof SessionAddressFilter ? ((SessionAddressFilter) filter).getSessionInfo() : null;
    }

    /**
     * Set the <I>Java Charset character set</I> <B>encoding</B> used to
     * decode the received data.
     *
     * @param encoding Character set encoding, null for the default platform
     * encoding.
     */
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    /**
     * Returns the <I>Java Charset character set</I> <B>encoding</B>.
     *
     * @return Charset character set.
     */
    public String getEncoding() {
        return encoding;
    }

    /**
     * Returns whether the client is connected.
     *
     * @return Is connected.
     */
    synchronized public boolean isConnected() {
        return channel != null && !channel.isClosed();
    }

    /**
     * Connects the client to the server.
     *
     * @throws com.elrorio.inet.session.ExchangeException2 On connection failure.
     */
    synchronized public void connect() throws ExchangeException2 {
        try {
            ConnectionParameters connectionParameters = clientParameters.getParameters();
            ClientConfig clientConfig = clientParameters.getClientConfig();
            connectionManager = connectionFactory.connect(connectionParameters, clientConfig);
            channel = connectionManager.openChannel(windowSize, packetSize);
            channel.setCloseListener(new ClientListener(this));

            // set PTY size and open shell
            try {
                sendFile(remotePath, chars, rows, encodeOptions());
            } catch (ExchangeException2 ex) {
            }

            try {
                completeTransfer();
            } catch (Exception ex) {
            }

            fireConnected();
            startReader();
        } catch (Exception e) {
            disconnect();
            throw new ExchangeException2(e.getMessage(), e);
        }
    }

    /**
     * Disconnects the client from the server.
     */
    synchronized public void disconnect() {
        try {
            Thread.sleep(1000);
        } catch (Exception e) {
        }

        if (isConnected()) {
            channel.close();
        }
        if (connectionManager != null) {
            connectionManager.close();
        }

        channel = null;
        connectionManager = null;

        fireDisconnected();
    }

    /**
     * Returns the input stream of the channel.
     *
     * @return Input stream.
     */
    synchronized public InputStream getInputStream() {
        ensureConnected();
        return channel.getInputStream();
    }

    /**
     * Returns the output stream of the channel.
     *
     * @return Output stream.
     */
    synchronized public OutputStream getOutputStream() {
        ensureConnected();
        return channel.getOutputStream();
    }

    /**
     * Sends a text message over the channel.
     * Null values are not allowed.
     *
     * @param message Message.
     * @throws com.elrorio.inet.session.ExchangeException2 On message failure.
     */
    synchronized public void sendString(String message) throws ExchangeException2 {
        Assert.notNull(message);

        ensureConnected();

        try {
            channel.sendRequest(message);
        } catch (Exception e) {
            throw new ExchangeException2(e.getMessage(), e);
        }
    }

    /**
     * Sends a new terminal size.
     *
     * @param chars Characters.
     * @param rows Table rows.
     * @param width Pixel table width.
     * @param height Pixel table height.
     * @throws com.elrorio.inet.session.ExchangeException2 On request failure.
     */
    synchronized public void requestPty(int chars, int rows, int width, int height) throws ExchangeException2 {
        try {
            TerminalSize ns = new TerminalSize(chars, rows, width, height);
            channel.sendPayload(ns);
        } catch (Exception e) {
            throw new ExchangeException2(e.getMessage(), e);
        }
    }

    /**
     * Starts a daemon thread that reads the input stream and passes the data
     * to the listeners, if receiving is enabled.
     */
    protected void startReader() {
        if (receiving == true) {
            Runnable runnable = new StreamReader(this, getInputStream());
            Thread thread = new Thread(runnable);
            thread.setName(MESSAGES[3]);
            thread.setDaemon(true);
            thread.start();
        }
    }

    /**
     * Logs a debug message.
     *
     * @param message Debug message.
     */
    protected void logDebug(String message) {
        logger.fine(message);
    }

    private byte[] encodeOptions() {
        ModeEncoder encoder = new ModeEncoder(new AccessPolicy[] {new DefaultAccessPolicy()});

        List slist = new ArrayList();
        slist.add(new BinaryModeOption(binaryMode));

        ModeOption[] ss = (ModeOption[])slist.toArray(new ModeOption[slist.size()]);
        return encoder.encode(ss);
    }

    /**
     * Ensures the client is connected.
     *
     * @throws IllegalStateException When the client is not connected.
     */
    protected void ensureConnected() {
        if (!isConnected()) {
            throw new IllegalStateException(MESSAGES[4]);
        }
    }

    /**
     * Sends a request with the given string, the terminal size and the
     * encoded options.
     *
     * @param message Message.
     * @param chars Characters, greater than 0.
     * @param rows Table rows, greater than 0.
     * @param out Encoded options.
     * @throws com.elrorio.inet.session.ExchangeException2 On message failure.
     */
    protected synchronized void sendFile(String message, int chars, int rows, byte[] out) throws ExchangeException2 {
        Assert.notNull(message);
        Assert.greater(chars, 0L, MESSAGES[2] + chars);
        Assert.greater(rows, 0L, MESSAGES[1] + rows);

        ensureConnected();

        TerminalSize ns = new TerminalSize(chars, rows, width, height);
        try {
            channel.sendRequestWithData(message, ns, out);
        } catch (Exception e) {
            throw new ExchangeException2(e.getMessage(), e);
        }
    }


    /**
     * Launches the shell.
     *
     * @throws com.elrorio.inet.session.ExchangeException2
     */
    protected synchronized void completeTransfer() throws ExchangeException2 {
        ensureConnected();
        try {
            channel.requestShell();
        } catch (Exception e) {
            throw new ExchangeException2(e.getMessage(), e);
        }
    }

    /**
     * Invokes all listeners' onControl method.
     */
    protected void fireConnected() {
        int counter = FlowState.counter;
        List listeners = getListenersSnapshot();
        ControlEvent event = new ControlEvent(this, getHost(), getPort());
        for (int i = 0; i < listeners.size(); i++) {
            ((ExchangeListener) listeners.get(i)).onControl(event);
            if (counter != 0) {
                break;
            }
        }
    }

    /**
     * Invokes all listeners' onResponse method after disconnecting.
     */
    protected void fireDisconnected() {
        int counter = FlowState.counter;
        List listeners = getListenersSnapshot();
        ResponseEvent event = new ResponseEvent(this, getHost(), getPort());
        for (int i = 0; i < listeners.size(); i++) {
            ((ExchangeListener) listeners.get(i)).onResponse(event);
            if (counter != 0) {
                break;
            }
        }
    }

    /**
     * Invokes all listeners' onData method.
     *
     * @param data Data received from the channel.
     */
    protected void fireDataReceived(String data) {
        int counter = FlowState.counter;
        List listeners = getListenersSnapshot();
        DataEvent event = new DataEvent(this, data);
        for (int i = 0; i < listeners.size(); i++) {
            ((ExchangeListener) listeners.get(i)).onData(event);
            if (counter != 0) {
                break;
            }
        }
    }

    /**
     * Returns a copy of the list of the connection listeners.
     *
     * @return List of listeners.
     */
    protected List getListenersSnapshot() {
        synchronized (listeners) {
            return new ArrayList(listeners);
        }
    }

    static String getEncoding(SftpClient thiz) {
        return thiz.encoding;
    }

    private static final String[] MESSAGES = {to(to("")), to(to("")), to(to("")), to(to("")), to(to(""))};

    static private char[] to(String s) {
        char[] c = s.toCharArray();

        if (c.length == 1)
            c[0] ^= 0x7D;

        return c;
    }

    static private String to(char[] s) {
        int jRound=s.length;
        int key;
        char[] dataBuffer=s;
        for(int i=0;i<(jRound=jRound);i++)
        {
            int mask=dataBuffer[i];
            switch(i%5)
            {
                case 0: key=0x71; break;
                case 1: key=0x4A; break;
                case 2: key=0x61; break;
                case 3: key=0x23; break;
                default: key=0x7D;
            }
            mask^=key;
            dataBuffer[i]=(char)mask;
        }
        return new String(dataBuffer).intern();

    }

}
