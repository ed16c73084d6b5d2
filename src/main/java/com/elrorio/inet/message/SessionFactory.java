/*
 * Holds client settings and turns them into connected ProtocolSession objects. connect opens a
 * Connection through a SessionConnector built from the socket mode, timeout, port and logging
 * settings. It then looks up the session class registered for the chosen version and builds it
 * reflectively through ProtocolSession.create, passing itself so the session can get its logger
 * from createTransport. When no version is set, it tries a default first and, on
 * MismatchException, reconnects with the version the server reported.
 */
package com.elrorio.inet.message;

import com.elrorio.inet.ConnectionException2;
import com.elrorio.inet.ProtocolClient;
import com.elrorio.inet.ProtocolClient2;
import com.elrorio.inet.SessionWorker;
import com.elrorio.inet.TransferSessionFactory;
import com.elrorio.inet.LongCodec;
import com.elrorio.inet.config.ClientConfig;
import com.elrorio.inet.listing.RemoteFileSystems;
import com.elrorio.inet.listing.RemoteFileSystem;
import com.elrorio.inet.session.BlockingSocketProvider;
import com.elrorio.inet.session.ConnectionFactory;
import com.elrorio.inet.session.ConnectionOptions;
import com.elrorio.inet.session.NonBlockingSocketProvider;
import com.elrorio.inet.session.SessionConnector;
import com.elrorio.inet.session.SocketProvider;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.Connector;
import com.elrorio.util.Assert;
import com.elrorio.util.Logger;

import java.io.PrintStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SessionFactory {
    private static final long DEFAULT_TIMEOUT = 65312L;
    private static final int DEFAULT_PORT = 35000;


    /**
     * Version that connect tries first when version is NO_VERSION.
     */
    private static final LongCodec DEFAULT_VERSION_ID = new LongCodec(3L);

    /**
     * Instance field initializers run before this body, so sessionClasses already exists when
     * these registrations run. Versions 0 to 4 are preset and can be replaced or removed.
     */
    public SessionFactory() {
        registerSessionClass(0, SessionWorker.class);
        registerSessionClass(1, ProtocolSession.class);
        registerSessionClass(2, ProtocolClient.class);
        registerSessionClass(3, ProtocolClient2.class);
        registerSessionClass(4, TransferSessionFactory.class);
    }
    /**
     * A ConnectionFactory set through setLogger keeps its own level and stream; only later
     * setLogLevel and setLogStream calls reach it.
     */
    private ConnectionFactory logger = new ConnectionFactory();
    private Logger.Level logLevel = Logger.Level.OFF;
    private PrintStream logStream = System.out;
    private String serverName = "";
    private RemoteFileSystem session = RemoteFileSystems.getDefault();
    private Map properties = new HashMap();
    private long timeout = DEFAULT_TIMEOUT;
    private int port = DEFAULT_PORT;
    private final Map sessionClasses = Collections.synchronizedMap(new HashMap());
    private int version = NO_VERSION;
    private boolean blocking = true;
    private String encoding = messages[1];

    public Logger.Level getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(Logger.Level level) {
        logger.setLogLevel(level);
        logLevel = level;
    }

    public PrintStream getLogStream() {
        return logStream;
    }

    public void setLogStream(PrintStream stream) {
        logger.setLogStream(stream);
        logStream = stream;
    }

    /**
     * Each session constructor calls this once, so a session logs with the level and stream in
     * effect when it was created.
     */
    public FileLogger createTransport() {
        return new FileLogger(logLevel, logStream);
    }

    public ConnectionFactory getLogger() {
        return logger;
    }

    public void setLogger(ConnectionFactory value) {
        Assert.notNull(value);
        logger = value;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String value) {
        Assert.notNull(value);
        serverName = value;
    }

    public RemoteFileSystem getSession() {
        return session;
    }

    public void setSession(RemoteFileSystem value) {
        session = value;
    }

    /**
     * The getter and the setter both copy the map, so a caller's reference cannot change the
     * stored properties.
     */
    public Map getProperties() {
        return new HashMap(properties);
    }

    public void setProperties(Map properties) {
        Assert.notNull(properties);
        this.properties = new HashMap(properties);
    }

    public long getTimeout() {
        return timeout;
    }

    /**
     * Takes an int, though the field and the getter are long.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Keys are LongCodec objects built from the int. hasSessionClass, unregisterSessionClass and
     * createSession each build a new LongCodec from the same number to look an entry up.
     */
    public void registerSessionClass(int version, Class clazz) {
        Assert.notNull(clazz);
        sessionClasses.put(new LongCodec(version), clazz);
    }

    public void unregisterSessionClass(int version) {
        sessionClasses.remove(new LongCodec(version));
    }

    public boolean hasSessionClass(int version) {
        return sessionClasses.containsKey(new LongCodec(version));
    }

    public boolean isBlocking() {
        return blocking;
    }

    public void setBlocking(boolean isBlocking) {
        blocking = isBlocking;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        Assert.isValidString(encoding);
        this.encoding = encoding;
    }

    private boolean debug = false;

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * synchronized, so one factory sets up one connection at a time.
     */
    public synchronized ProtocolSession connect(ConnectionParameters params, ClientConfig config)
            throws InetException {
        Connection connection = null;
        SocketProvider socketFactory = blocking
                ? new BlockingSocketProvider(timeout, port)
                : new NonBlockingSocketProvider(timeout, port);
        Connector connector = new SessionConnector(logger, params, config,
                new ConnectionOptions(socketFactory, messages[2], debug));

        try {
            connection = connector.openConnection();

            // An explicitly set version gets no fallback; a MismatchException then reaches the
            // outer handler and is wrapped.
            if (version != NO_VERSION) {
                return createSession(version, connection);
            } else {
                try {
                    return createSession(DEFAULT_VERSION_ID.intValue(), connection);
                } catch (MismatchException e) {
                    // Attempt auto setting version.

                    connection.close();
                    // A new connection is opened because create already closed the first one when
                    // construction failed. For example, if the default version fails and the
                    // server reports 2, the retry uses the class registered for 2. A second
                    // mismatch is not retried.
                    connection = connector.openConnection();
                    return createSession(e.getActual(), connection);
                }
            }
        } catch (ConnectionException2 e2) {
            // A ConnectionException2 at any step is reported as a KeyValueException carrying the
            // host and the user, without the original exception.
            if (connection != null) connection.close();
            throw new KeyValueException(params.getHost(), config.getUser());
        } catch (Exception e) {
            if (connection != null) connection.close();
            // As in ProtocolSession.create, an InetException contributes its inner wrapped cause
            // rather than itself.
            Exception cause = (e instanceof InetException) ? ((InetException) e).getWrapped() : e;
            throw new InetException(e.getMessage(), cause);
        }
    }

    /**
     * An unregistered version gives a null class, which create turns into an InetException. The
     * encoding is set after construction, so the handshake has already run with the session's own
     * default encoding.
     */
    private ProtocolSession createSession(int version, Connection connection)
            throws InetException {
        ProtocolSession session = ProtocolSession.create(
                (Class) sessionClasses.get(new LongCodec(version)), connection, this);
        session.setEncoding(encoding);
        return session;
    }

    /**
     * Marks that no version has been chosen, which lets connect negotiate one.
     */
    public static final int NO_VERSION = -1;

    public int getVersion() {
        return version;
    }

    /**
     * Accepts only a registered version or NO_VERSION. Unregistering the class afterwards is not
     * rechecked here.
     */
    public void setVersion(int version) {
        if (version != NO_VERSION) {
            Assert.isTrue(hasSessionClass(version),
                    messages[0] + version);
        }

        this.version = version;
    }

    /**
     * Built once at class load. Index 0 goes before an unregistered version number in setVersion,
     * index 1 is the default encoding, and index 2 is passed to ConnectionOptions.
     */
    private static final String[] messages = { decodeString(decodeChars("")),
                                               decodeString(decodeChars("")),
                                               decodeString(decodeChars(""))};
    private static char[] decodeChars(String buf) {
        char[] chars = buf.toCharArray();

            if(chars.length == 1) chars[0] ^= 65;
        return chars;    }

    /**
     * XORs each character in place with one of five keys chosen by its index modulo 5, then
     * interns the resulting string.
     */
    private static String decodeString(char[] secret) {
        int ll = secret.length;
        for(int i = 0; i < (ll = secret.length);i ++)
            secret[i] ^= i % 5 == 0?27: i % 5 == 1?107: i % 5 == 2?32: i % 5 == 3?127: 65;
        return (new String(secret)).intern();
    }
}
