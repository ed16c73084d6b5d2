/*
 * Client that connects to a server, on port 995 by default and optionally through a proxy, and
 * then logs in. In direct mode it opens an SSL proxy socket set up with optional key and trust
 * store credentials. In tunnel mode it opens a plain socket, reads the greeting, sends a fixed
 * command and upgrades the same socket to SSL. Proxy and credential settings are read only when
 * connect runs. disconnect sends another fixed command and then drops the inherited streams.
 */
package com.elrorio.inet.proxy2;

import com.elrorio.inet.client2.ClientException;
import com.elrorio.inet.client2.ProtocolClient;
import com.elrorio.inet.ssl.SslConnector;
import com.elrorio.inet.ssl.SslProxySocket;
import com.elrorio.inet.connection.SocketConnection;
import com.elrorio.util.event.AbstractEvent;

import java.io.BufferedInputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.net.ssl.SSLContext;

public class ProxyClient extends ProtocolClient {
    private SocketConnection connection = null;

    /**
     * Null until setSslContext is called; it is passed unchanged to both the SSL socket and the
     * tunnel upgrade.
     */
    private SSLContext sslContext = null;

    /**
     * Primary credentials feed the key store and secondary ones the trust store; each pair is used
     * only when both user and password are non-null, and the realm may stay null.
     */
    private String primaryUser = null;

    private String primaryPassword = null;

    private String primaryRealm = null;

    private String secondaryUser = null;

    private String secondaryPassword = null;

    private String secondaryRealm = null;

    /**
     * Holds MODE_DIRECT or MODE_TUNNEL; any other value takes the plain-socket path without the
     * tunnel upgrade.
     */
    private int mode2 = 0;

    private static final int DEFAULT_PROXY_PORT2 = 1080;

    private static final String defaultProxyType;

    /**
     * While this is null, connect applies no proxy settings, whatever port, credentials or type
     * are set.
     */
    private String proxyHost3 = null;

    private int proxyPort3 = DEFAULT_PROXY_PORT2;

    private String proxyUser4 = null;

    private String proxyPassword4 = null;

    /**
     * Starts from the class-wide default set in the static block, which resetProxy restores.
     */
    private String proxyType3 = defaultProxyType;

    public final static int MODE_DIRECT = 0;

    public final static int MODE_TUNNEL = 1;

    public final static int DEFAULT_PORT = 995;

    public static int counter = 0;

    /**
     * Index 0 is the error text used when disconnect has no connection, index 1 the command that
     * disconnect sends, and index 2 the command sent before the tunnel upgrade.
     */
    private final static String[] messages4 = { (xorChars(stringToChars(""))), (xorChars(stringToChars(""))),
            (xorChars(stringToChars(""))) };

    public ProxyClient(String host, String user, String password) {
        this(host, DEFAULT_PORT, user, password);
    }

    public ProxyClient(String host, int port, String user, String password) {
        super(host, user, password);
        setPort(port);
    }

    public void setPrimaryAuth(String user, String password) {
        primaryUser = user;
        primaryPassword = password;
    }

    /**
     * The third argument is stored as the primary realm and later passed to setKeyStore or
     * loadKeyStore together with the user and password.
     */
    public void setPrimaryAuth(String user, String password, String trustStore) {
        primaryUser = user;
        primaryPassword = password;
        primaryRealm = trustStore;
    }

    public int getMode2() {
        return mode2;
    }

    /**
     * Takes effect at the next connect; an open connection is left as it is.
     */
    public void setMode2(int mode) {
        mode2 = mode;
    }

    public void setSslContext(SSLContext sslContext) {
        this.sslContext = sslContext;
    }

    public void setSecondaryAuth(String user, String password) {
        secondaryUser = user;
        secondaryPassword = password;
    }

    /**
     * The third argument becomes the secondary realm, which is passed to setTrustStore or
     * loadTrustStore.
     */
    public void setSecondaryAuth(String user, String password, String trustStore) {
        secondaryUser = user;
        secondaryPassword = password;
        secondaryRealm = trustStore;
    }

    @Override
    public void setProxyCredentials(String user, String password) {
        proxyUser4 = user;
        proxyPassword4 = password;
    }

    @Override
    public void setProxy(String proxyHost, int proxyPort) {
        this.proxyHost3 = proxyHost;
        this.proxyPort3 = proxyPort;
    }

    @Override
    public void setProxyType(String type) {
        proxyType3 = type;
    }

    @Override
    public void resetProxy() {
        // Restores a new client's proxy state: no credentials, no host, port 1080 and the default
        // type. With the host null, connect skips all proxy settings.
        setProxyCredentials(null, null);
        setProxy(null, DEFAULT_PROXY_PORT2);
        setProxyType(defaultProxyType);
    }

    @Override
    public void connect() throws ClientException {
        int aux = counter;
        try {
            // With counter at zero, direct mode opens only the SSL socket and every other mode
            // opens only the plain socket below.
            if (mode2 == MODE_DIRECT) {
                // SslProxySocket is assigned to a SocketConnection field, so the SSL-only setters
                // and connect below need casts.
                connection = new SslProxySocket(host, port, connectTimeout, sslContext);
                if (proxyHost3 != null) {
                    connection.setProxyHost(proxyHost3, proxyPort3);
                    connection.setProxyAuthentication(proxyUser4, proxyPassword4);
                    connection.setProxyType(proxyType3);
                }
                // Trust and key store settings are applied before connect is called.
                if (secondaryUser != null && secondaryPassword != null) {
                    ((SslProxySocket) connection).setTrustStore(secondaryUser, secondaryPassword, secondaryRealm);
                }
                if (primaryUser != null && primaryPassword != null) {
                    ((SslProxySocket) connection).setKeyStore(primaryUser, primaryPassword, primaryRealm);
                }
                // The read timeout is set before connecting, so it also governs the blocking
                // greeting read below.
                connection.setSoTimeout(readTimeout);
                ((SslProxySocket) connection).connect();
                if (aux != 0) {
                    AbstractEvent.dispatchDepth = AbstractEvent.dispatchDepth + 1;
                }
            }
            // The plain connection is only opened when the SSL one was not (or the control flag is set).
            if (mode2 != MODE_DIRECT || aux != 0) {
                connection = new SocketConnection(host, port, connectTimeout);
                if (proxyHost3 != null) {
                    connection.setProxyHost(proxyHost3, proxyPort3);
                    connection.setProxyAuthentication(proxyUser4, proxyPassword4);
                    connection.setProxyType(proxyType3);
                }
                connection.setSoTimeout(readTimeout);
                connection.connect();
            }

            // The streams are wrapped only after a socket is open. readLine then waits for the
            // server greeting, which is logged and later handed to the login step.
            reader = new BufferedInputStream(connection.getInputStream());
            writer = new PrintWriter(new OutputStreamWriter(connection.getOutputStream()));
            String s = readLine(reader);
            logLine(s);

            // After the greeting, a fixed command goes out on the plain socket. SslConnector then
            // wraps that same socket using the chosen context and stores, and the reader and
            // writer are rebuilt so later traffic runs over SSL.
            if (mode2 == MODE_TUNNEL) {
                sendCommand(messages4[2]);
                SslConnector client = new SslConnector(connection.getSocket(), sslContext);
                if (secondaryUser != null && secondaryPassword != null) {
                    client.loadTrustStore(secondaryUser, secondaryPassword, secondaryRealm);
                }
                if (primaryUser != null && primaryPassword != null) {
                    client.loadKeyStore(primaryUser, primaryPassword, primaryRealm);
                }
                connection.setSocket(client.wrapSocket());
                reader = new BufferedInputStream(connection.getInputStream());
                writer = new PrintWriter(new OutputStreamWriter(connection.getOutputStream()));
            }
            // This is the inherited mode field, separate from mode2: 1 selects digest
            // authentication with the greeting, and any other value selects a plain login.
            if (mode == 1) {
                authenticateDigest(s);
                if (aux != 0) {
                    login(s);
                }
            } else {
                login(s);
            }
            // Listeners are told only after login returns; any exception above, checked or not, is
            // rethrown as a ClientException carrying the original exception and its message.
            fireConnected();
        } catch (Exception e) {
            throw new ClientException(e.getMessage(), e);
        }
    }

    @Override
    public void disconnect() throws ClientException {
        try {
            // Locking on this keeps the fixed command and the socket shutdown together with
            // respect to other code that synchronizes on the client.
            synchronized (this) {
                sendCommand(messages4[1]);
                connection.disconnect();
            }
        } catch (NullPointerException ex) {
            // Reached, for example, when connect never stored a connection; the fixed text
            // replaces the exception's own message.
            throw new ClientException(messages4[0]);
        } catch (Exception e) {
            throw new ClientException(e.getMessage(), e);
        } finally {
            // This cleanup runs on success and on failure, so the streams are dropped and
            // listeners hear of the disconnect even when sending the command failed.
            writer = null;
            reader = null;
            fireDisconnected();
        }

    }

    /**
     * Only a one-char input gets an extra XOR here; longer inputs pass through unchanged to
     * xorChars.
     */
    private static char[] stringToChars(String str) {
        char[] arrayOfChar = str.toCharArray();
        int l = arrayOfChar.length;
        if (l == 1)
            arrayOfChar[0] = (char) (arrayOfChar[0] ^ 0x51);
        return arrayOfChar;
    }

    /**
     * XORs each char in place with a key chosen by its index modulo five and returns the interned
     * string.
     */
    private static String xorChars(char[] arrayOfChar) {
        int i = 0;
        for (int l = arrayOfChar.length; i < l; i++) {
            int j = 0;
            switch (i % 5) {
                case 0:
                    j = 125;
                    break;
                case 1:
                    j = 3;
                    break;
                case 2:
                    j = 92;
                    break;
                case 3:
                    j = 108;
                    break;
                default:
                    j = 81;
                    break;
            }
            arrayOfChar[i] = (char) (arrayOfChar[i] ^ j);
        }
        return new String(arrayOfChar).intern();
    }

    static {
        // Set in a static block so the proxyType3 initializer and resetProxy both read the same
        // class-wide default.
        defaultProxyType = xorChars(stringToChars(""));
    }
}
