package com.elrorio.inet.ssl;

import com.elrorio.inet.connection.ConnectionException;
import com.elrorio.inet.connection.SocketConnection;
import com.elrorio.inet.util.TimedSocket;
import com.elrorio.util.event.AbstractEvent;

import javax.net.ssl.SSLContext;

/**
 * Proxy Socket used to interface with an SSL connection through a Proxy.
 */
public class SslProxySocket extends SocketConnection {

    private SSLContext sslContext = null;

    private String keyStorePath = null;
    private String keyStorePassword = null;
    private String keyStoreType = null;

    private String trustStorePath = null;
    private String trustStorePassword = null;
    private String trustStoreType = null;

    private static final int DEFAULT_PORT = 1080;

    private static final String LABEL  = decodeString(toCharArrayXor(""));

    private String proxyHost = null;
    private int proxyPort = DEFAULT_PORT;
    private String proxyUser = null;
    private String proxyPassword = null;
    private String proxyType = LABEL;


    /**
     * Creates a new instance of SslProxySocket.
     */
    public SslProxySocket(String host, int port) {
        super(host, port);
    }

    /**
     * Creates a new instance of SslProxySocket, with an SSLContext specified.
     */
    public SslProxySocket(String host, int port, SSLContext sslContext) {
        this(host, port);
        this.sslContext = sslContext;
    }

    /*
     * @param timeout socket timeout
     */
    public SslProxySocket(String host, int port, int timeout) {
        this(host, port, timeout, null);
    }

    /*
     * @param timeout socket timeout
     */
    public SslProxySocket(String host, int port, int timeout, SSLContext sslContext) {
        super(host, port, timeout);
        this.sslContext = sslContext;
    }

    /**
     * Sets the String values for the the location of the KeyStore and It's password.
     */
    public void setKeyStoreCredentials(String keyStore, String password) {
        this.keyStorePath = keyStore;
        this.keyStorePassword = password;
    }

    /**
     * Sets the String values for the the location of the KeyStore, It's password and it's type.
     * @param keyStore the physical path to the keystore file
     * @param password the password of the keystore file
     * @param type the type of the keystore file
     */
    public void setKeyStore(String keyStore, String password, String type) {
        this.keyStorePath = keyStore;
        this.keyStorePassword = password;
        this.keyStoreType = type;
    }

    /**
     * Sets the String values for the the location of the TrustStore and It's password.
     */
    public void setTrustStoreCredentials(String trustStore, String password) {
        this.trustStorePath = trustStore;
        this.trustStorePassword = password;
    }

    /**
     * Sets the String values for the the location of the TrustStore, It's password and it's type.
     * @param truststore the physical path to the truststore file
     * @param password the password of the truststore file
     * @param type the type of the truststore file
     */
    public void setTrustStore(String truststore, String password, String type) {
        this.trustStorePath = truststore;
        this.trustStorePassword = password;
        this.trustStoreType = type;
    }


    /**
     * Set proxy username and password for authorization
     */
    @Override
    public void setProxyAuthentication(String username, String password) {
        this.proxyUser = username;
        this.proxyPassword = password;
    }

    /**
     * set proxy host and port.
     */
    @Override
    public void setProxyHost(String host, int port) {
        proxyHost = host;
        proxyPort = port;
    }

    /**
     * set proxy type.
     */
    @Override
    public void setProxyType(String type) {
        proxyType = type;
    }


    /**
     * Resets the proxy settings to their defaults.
     */
    @Override
    public void resetProxy() {
        setProxyAuthentication(null, null);
        setProxyHost(null, DEFAULT_PORT );
        setProxyType(LABEL);
    }


    /**
     * This routine creates the connection.
     */
    @Override
    public void connect() throws ConnectionException {
        boolean origT = SslConnector.trace;
        try {

            if (proxyHost==null) {
                socket = TimedSocket.getSocket(host, port, timeout);
                if (origT) {
                    AbstractEvent.dispatchDepth++;
                    socket = TimedSocket.getSocket(host, port, timeout, proxyHost, proxyPort, proxyUser, proxyPassword, proxyType);
                }
            } else {
                socket = TimedSocket.getSocket(host, port, timeout, proxyHost, proxyPort, proxyUser, proxyPassword, proxyType);
            }

            if (soTimeout > 0) socket.setSoTimeout(soTimeout);


            SslConnector connector = new SslConnector(socket, sslContext);
            if (keyStorePath != null && keyStorePassword != null) {
              connector.loadKeyStore(keyStorePath, keyStorePassword, keyStoreType);
            }
            if (trustStorePath != null && trustStorePassword != null) {
              connector.loadTrustStore(trustStorePath, trustStorePassword, trustStoreType);
            }

            socket = connector.wrapSocket();

            in = socket.getInputStream();
            out = socket.getOutputStream();

            onConnected();

        } catch (Exception ex) {
            throw new ConnectionException(ex.getMessage(), ex);
        }
    }


    /**
     * This routine does the work for closing the connection.
     */
    @Override
    public void disconnect() throws ConnectionException {

        synchronized (this) {
            try {

                socket.close();
                onDisconnected();

            } catch (Exception ex) {
                throw new ConnectionException(ex.getMessage(), ex);
            }
        }
    }

  private static char[] toCharArrayXor(String data) {
    char[] dataChars = data.toCharArray();
    if (dataChars.length == 1) {
      dataChars[0] ^= 'i';
    }
    return dataChars;
  }

  private static String decodeString(char[] data) {
    int dataLength = data.length;
    for (int i = 0; i < dataLength; i++) {
      char c = data[i];
      int xor;
      switch (i % 5) {
      case 1 :
        xor = 126;
        break;
      case 0 :
        xor = 54;
        break;
      case 2 :
        xor = 65;
        break;
      case 3 :
        xor = 35;
        break;
      default :
        xor = 105;
        break;
      }
      c ^= xor;
      data[i] = c;
    }
    return new String(data).intern();
  }


}
