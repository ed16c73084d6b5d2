/*
 * Connects an ImapClient over SSL in one of two ways. With MODE_DIRECT it opens an SslProxySocket
 * at once. Any other mode opens a plain SocketConnection, and MODE_TUNNEL then sends a command and
 * wraps the same socket with SslConnector. Both paths can route through a proxy, and both load
 * key-store and trust-store credentials when they are set. After the channel is up, connect logs
 * in, sends one more command and records currentFolder; disconnect sends two commands and closes
 * the connection. All setters store values that take effect only on the next connect.
 */
package com.elrorio.inet.proxy;

import com.elrorio.inet.events.ImapClient;
import com.elrorio.inet.events.WrappedException;
import com.elrorio.inet.connection.SocketConnection;
import com.elrorio.inet.ssl.SslConnector;
import com.elrorio.inet.ssl.SslProxySocket;
import com.elrorio.util.event.AbstractEvent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;

import javax.net.ssl.SSLContext;

public class ProxyClient extends ImapClient {

    /**
     * Stays null until connect; disconnect before connect throws a NullPointerException, reported
     * with messages[1].
     */
    private SocketConnection connection = null;

    /**
     * Passed to both SslProxySocket and SslConnector; it may be left null.
     */
    private SSLContext sslContext = null;

    /**
     * Key-store credentials, used only when both login and password are non-null.
     */
    private String login = null;

    private String password = null;

    private String realm = null;

    /**
     * Trust-store credentials, used only when both secondaryLogin and secondaryPassword are
     * non-null.
     */
    private String secondaryLogin = null;

    private String secondaryPassword = null;

    private String secondaryRealm = null;

    /**
     * Any value other than MODE_DIRECT takes the plain-socket path, but only MODE_TUNNEL upgrades
     * it.
     */
    private int mode = MODE_DIRECT;

    private static final int DEFAULT_PORT = 1080;

    private static final String defaultProtocol;

    /**
     * The proxy is applied only when this is non-null; resetProxy clears it.
     */
    private String proxyHost2 = null;

    private int proxyPort2 = DEFAULT_PORT;

    private String proxyUser2 = null;

    private String proxyPassword2 = null;

    private String protocol = defaultProtocol;

    public static final int MODE_DIRECT = 0;

    public static final int MODE_TUNNEL = 1;

    public static final int DEFAULT_SSL_PORT = 993;

    public static boolean counting = false;

    /**
     * Protocol command strings filled in by the static initializer and sent by index.
     */
    private static final String[] messages;

    /**
     * Uses DEFAULT_SSL_PORT unless setPort is called later.
     */
    public ProxyClient(String host, String userId, String password) {
        super(host, userId, password);

        setPort(DEFAULT_SSL_PORT);
    }

    public ProxyClient(String host, int port, String userId, String password) {
        super(host, userId, password);
        boolean counter = counting;

        setPort(port);
        if (AbstractEvent.dispatchDepth != 0)
            counting = !counter;
    }

    /**
     * Leaves realm as it was before.
     */
    public void setLogin(String login, String password) {
        this.login = login;
        this.password = password;
    }

    public void setLoginWithRealm(String login, String password, String realm) {
        this.login = login;
        this.password = password;

        this.realm = realm;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public void setSslContext(SSLContext context) {
        this.sslContext = context;
    }

    /**
     * Sets the trust-store credentials and leaves secondaryRealm unchanged.
     */
    public void extractResponseValue(String login, String password) {
        secondaryLogin = login;
        secondaryPassword = password;
    }

    public void setSecondaryLoginWithRealm(String login, String password,
            String realm) {
        secondaryLogin = login;
        secondaryPassword = password;
        secondaryRealm = realm;
    }

    @Override
    public void setProxyCredentials(String userId, String password) {
        proxyUser2 = userId;
        proxyPassword2 = password;
    }

    @Override
    public void setProxy(String host, int port) {
        proxyHost2 = host;
        proxyPort2 = port;
    }

    @Override
    public void setProxyType(String type) {
        protocol = type;
    }

    /**
     * Clears the proxy host so connect skips the proxy, and returns the port and type to
     * DEFAULT_PORT and defaultProtocol.
     */
    @Override
    public void resetProxy() {
        setProxyCredentials(null, null);
        setProxy(null, DEFAULT_PORT);
        setProxyType(defaultProtocol);
    }

    /**
     * Any failure on the way, including during login, is wrapped in a WrappedException with the
     * original message and cause; streams set before the failure are not cleared here.
     */
    @Override
    public void connect() throws WrappedException {
        boolean counter = counting;

        try {

            if (mode == MODE_DIRECT) {

                // The direct path configures the proxy and stores before connect, because the
                // handshake happens while connecting.
                connection = new SslProxySocket(host, port, timeout, sslContext);

                if (proxyHost2 != null) {
                    connection.setProxyHost(proxyHost2, proxyPort2);
                    connection.setProxyAuthentication(proxyUser2, proxyPassword2);
                    connection.setProxyType(protocol);
                }

                if ((secondaryLogin != null) && (secondaryPassword != null)) {
                    ((SslProxySocket) connection).setTrustStore(secondaryLogin,
                            secondaryPassword, secondaryRealm);
                }

                if ((login != null) && (password != null)) {
                    ((SslProxySocket) connection).setKeyStore(login, password, realm);
                }

                // The read timeout must be set before connect so it also covers the handshake.
                connection.setSoTimeout(soTimeout);
                ((SslProxySocket) connection).connect();

                if (counter) {
                    AbstractEvent.dispatchDepth++;
                }
            }

            if ((mode != MODE_DIRECT) || counter) {
                connection = new SocketConnection(host, port, timeout);

                if (proxyHost2 != null) {
                    connection.setProxyHost(proxyHost2, proxyPort2);
                    connection.setProxyAuthentication(proxyUser2, proxyPassword2);
                    connection.setProxyType(protocol);
                }

                connection.setSoTimeout(soTimeout);
                connection.connect();
            }

            // Buffered streams over whichever connection was opened.
            inputStream = new BufferedInputStream(connection.getInputStream());
            outputStream = new BufferedOutputStream(connection.getOutputStream());

            fireConnected(host);

            // The greeting is read before any command; in tunnel mode it arrives unencrypted.
            logResponse(readLine(inputStream));

            if (mode == MODE_TUNNEL) {
                // messages[3] goes over the plain socket before wrapping. The streams are rebuilt
                // afterward, because the old ones read the unencrypted socket.
                sendCommand(messages[3]);

                SslConnector connector = new SslConnector(connection.getSocket(),
                        sslContext);

                if ((secondaryLogin != null) && (secondaryPassword != null)) {
                    connector.loadTrustStore(secondaryLogin, secondaryPassword,
                            secondaryRealm);
                }

                if ((login != null) && (password != null)) {
                    connector.loadKeyStore(login, password, realm);
                }

                // Replacing the socket inside connection makes later stream calls and close use
                // the wrapped socket.
                connection.setSocket(connector.wrapSocket());

                inputStream = new BufferedInputStream(connection.getInputStream());
                outputStream = new BufferedOutputStream(connection.getOutputStream());
            }

            // loginCramMd5 is used when securityMode is 1, otherwise loginPlain.
            if (securityMode == 1) {
                loginCramMd5();

                if (counter) {
                    loginPlain();
                }
            } else {
                loginPlain();
            }

            // messages[4] is sent only after login succeeds, and currentFolder is then set to
            // messages[5].
            sendCommand(messages[4]);

            currentFolder = messages[5];
        }

        catch (Exception ex) {
            throw new WrappedException(ex.getMessage(), ex);
        }
    }

    @Override
    public void disconnect() throws WrappedException {
        try {

            synchronized (this) {
                sendCommand(messages[2]);
                sendCommand(messages[0]);

                connection.close();
            }
        }

        catch (NullPointerException ex) {
            throw new WrappedException(messages[1]);
        }

        catch (Exception ex) {
            throw new WrappedException(ex.getMessage(), ex);
        }

        finally {
            outputStream = null;
            inputStream = null;
            fireDisconnected(host);
        }
    }

    /**
     * A one-character string has its character XORed with 12; longer ones pass through unchanged.
     */
    private static char[] decodeChars(String chars) {

        char[] arr = chars.toCharArray();
        if (arr.length == 1) {
            arr[0] ^= 12;
        }

        return arr;
    }

    /**
     * XORs each character with a key chosen by its position modulo 5, in place, and interns the
     * result.
     */
    private static String decodeString(char[] arr) {

        char[] fin = arr;
        int ded = arr.length;
        int i = 0;

        while (ded > i) {

            fin[i] ^= (i % 5) == 0 ? 'u'
                    : (i % 5) == 1 ? '{' : (i % 5) == 2 ? '\004'
                            : (i % 5) == 3 ? 'f' : '\f';

            ded = arr.length;
            ++i;
        }

        return new String(fin).intern();
    }

    static {
        // Runs once at class load, before any instance exists, so the protocol field initializer
        // can read defaultProtocol.
        messages = new String[6];

        defaultProtocol = decodeString(decodeChars(""));

        messages[0] = decodeString(decodeChars(""));
        messages[1] = decodeString(decodeChars(""));
        messages[2] = decodeString(decodeChars(""));
        messages[3] = decodeString(decodeChars(""));
        messages[4] = decodeString(decodeChars(""));
        messages[5] = decodeString(decodeChars(""));
    }
}
