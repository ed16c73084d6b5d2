package com.elrorio.inet.util;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;

/**
 * The ConnectionParameters class holds the information required to establish a
 * connection to a remote host.
 * 
 */
public class ConnectionParameters implements Serializable {
    /**
     * A connection timeout of INFINITE_TIMEOUT indicates a connection attempt
     * should not be aborted at the application level.
     * <p>
     * 
     * @see #setConnectionTimeout
     * @see #setSoTimeout
     */
    public static final int INFINITE_TIMEOUT = 0;

    /**
     * Creates a new ConnectionParameters object
     * <p>
     * The default values for send and receive buffers are used.
     * <p>
     * 
     * @param host the host to connect to.
     * @param port the port to connect to.
     * @param connectionTimeout the allowable time in ms for the connection
     *            attempt.
     * <p>
     * @see #INFINITE_TIMEOUT
     */
    public ConnectionParameters(String host, int port, int connectionTimeout) {
        this.setHost(host);
        this.setPort(port);
        this.setConnectionTimeout(connectionTimeout);
        setSoTimeout(INFINITE_TIMEOUT);
    }

    /**
     * Creates a new ConnectionParameters object
     * <p>
     * 
     * @param host the host to connect to.
     * @param port the port to connect to.
     * @param connectionTimeout the allowable time in ms for the connection
     *            attempt.
     * <p>
     * @param send the size of the send buffer in bytes
     * @param recv the size of the receive buffer in bytes
     * @see #INFINITE_TIMEOUT
     */
    public ConnectionParameters(String host, int port, int connectionTimeout,
            int send, int recv) {
        this.setHost(host);
        this.setPort(port);
        this.setConnectionTimeout(connectionTimeout);
        setSoTimeout(INFINITE_TIMEOUT);
        setSendBuffer(send);
        setReceiveBuffer(recv);
    }

    /**
     * Creates a new ConnectionParameters object
     * <p>
     * The default values for send and receive buffers are used. The connection
     * attempt will have an INFINITE_TIMEOUT.
     * <p>
     * 
     * @param host the host to connect to.
     * @param port the port to connect to.
     * <p>
     * @see #INFINITE_TIMEOUT
     */
    public ConnectionParameters(String host, int port) {
        this(host, port, INFINITE_TIMEOUT);
    }

    /**
     * Creates a new ConnectionParameters object
     * <p>
     * The connection attempt will have an INFINITE_TIMEOUT.
     * <p>
     * 
     * @param host the host to connect to.
     * @param port the port to connect to.
     * @param send the size of the send buffer in bytes
     * @param recv the size of the receive buffer in bytes
     * <p>
     * @see #INFINITE_TIMEOUT
     */
    public ConnectionParameters(String host, int port, int send, int recv) {
        this(host, port, INFINITE_TIMEOUT, send, recv);
    }

    /**
     * Creates a new ConnectionParameters object
     * <p>
     * The default values for send and receive buffers are used.
     * <p>
     * 
     * @param host the host to connect to.
     * @param port the port to connect to.
     * @param connectionTimeout the allowable time in ms for the connection
     *            attempt.
     * @param proxyHost the proxy to send via
     * @param proxyPort the proxy port to send via
     * @param proxyUserId the username to access the proxy
     * @param proxyPassword the password to access the proxy
     * @param proxyType the type of proxy
     * 
     * <p>
     * @see #INFINITE_TIMEOUT
     */
    public ConnectionParameters(String host, int port, int connectionTimeout,
            String proxyHost, int proxyPort, String proxyUserId,
            String proxyPassword, String proxyType) {
        this(host, port, connectionTimeout);
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        this.proxyUserId = proxyUserId;
        this.proxyPassword = proxyPassword;
        this.proxyType = proxyType;

    }

    /**
     * This copy constructor is not meant to do a deep copy of the
     * ConnectionParameters object. Rather it is to ensure that the
     * ConnectionParameters for a subsequent connection are identical to those
     * of some other connection.
     * 
     * @param parameters the ConnectionParameters instance to copy.
     * <p>
     * @see #INFINITE_TIMEOUT
     */
    public ConnectionParameters(ConnectionParameters parameters) {
        this.setHost(parameters.host);
        this.setPort(parameters.port);
        this.setConnectionTimeout(parameters.connectionTimeout);
        this.setSoTimeout(parameters.soTimeout);
        this.setSendBuffer(parameters.sendBuffer);
        this.setReceiveBuffer(parameters.receiveBuffer);
        if (parameters.proxyHost != null) {
            this.setProxyHost(parameters.proxyHost);
            this.setProxyPort(parameters.proxyPort);
            this.setProxyUserId(parameters.proxyUserId);
            this.setProxyPassword(parameters.proxyPassword);
            this.setProxyType(parameters.proxyType);
        }
    }

    /**
     * Gets the current send buffer size of this ConnectionParameters
     * instance.
     * <p>
     * 
     * @see #setSendBuffer(int)
     */
    public synchronized int getSendBuffer() {
        return sendBuffer;
    }

    /**
     * Sets the send buffer size of this ConnectionParameters
     * instance.
     * <p>
     * 
     * @param newSize the new size of the buffer
     * @see #getSendBuffer()
     */
    public synchronized void setSendBuffer(int newSize) {
        sendBuffer = newSize;
    }

    /**
     * Gets the current receive buffer size of this ConnectionParameters
     * instance.
     * <p>
     * 
     * @see #setReceiveBuffer(int)
     */
    public synchronized int getReceiveBuffer() {
        return receiveBuffer;
    }

    /**
     * Sets the receive buffer size of this ConnectionParameters
     * instance.
     * <p>
     * 
     * @param size the new size of the buffer
     * @see #getReceiveBuffer()
     */
    public synchronized void setReceiveBuffer(int size) {
        receiveBuffer = size;
    }

    /**
     * Returns the current value of the host for this ConnectionParameters
     * instance.
     * <p>
     * 
     * @see #setHost
     */
    public String getHost() {
        return host;
    }

    /**
     * Returns the current value of the port for this ConnectionParameters
     * instance.
     * <p>
     * 
     * @see #setPort
     */
    public int getPort() {
        return port;
    }

    /**
     * Returns the current value of the connection time out for this
     * ConnectionParameters instance.
     * <p>
     * A time out of INFINITE_TIMEOUT indicates the application should not abort
     * this connection attempt.
     * <p>
     * 
     * @see #INFINITE_TIMEOUT
     * @see #setConnectionTimeout
     */
    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    /**
     * Returns the current value of the So Timeout for this
     * ConnectionParameters instance.
     * <p>
     * A time out of INFINITE_TIMEOUT indicates blocking calls should block until
     * data is received.
     * <p>
     * 
     * @see #INFINITE_TIMEOUT
     * @see #setSoTimeout
     */
    public int getSoTimeout() {
        return soTimeout;
    }

    /**
     * Sets the host for this ConnectionParameters instance.
     * <p>
     * 
     * @param newHost the host to connect to.
     * @see #getHost
     */
    public void setHost(String newHost) {
        Assert.isValidString(newHost);
        host = newHost;
    }

    /**
     * Sets the port for this ConnectionParameters instance.
     * <p>
     * 
     * @param newPort the port on which to connect to the remote host.
     * @see #getPort
     */
    public void setPort(int newPort) {
        Assert.inRangeInclusive(newPort, 0L, 65535L, strings[0]);
        port = newPort;
    }

    /**
     * Sets the connection timeout for this ConnectionParameters instance.
     * <p>
     * A time out of INFINITE_TIMEOUT indicates the application should not abort
     * this connection attempt.
     * <p>
     * 
     * @param newTimeout the time in ms for the application to allow for the
     *            connection attempt.
     * @see #INFINITE_TIMEOUT
     * @see #getConnectionTimeout
     */
    public void setConnectionTimeout(int newTimeout) {
        Assert.greaterOrEqual(newTimeout, 0L, strings[0]);
        connectionTimeout = newTimeout;
    }

    /**
     * Sets the So timeout for this ConnectionParameters instance.
     * <p>
     * A time out of INFINITE_TIMEOUT indicates blocking calls should block until
     * data is received.
     * <p>
     * 
     * @param newTimeout the read timeout in ms of the created socket.
     * @see #INFINITE_TIMEOUT
     * @see #getSoTimeout
     */
    public void setSoTimeout(int newTimeout) {
        Assert.greaterOrEqual(newTimeout, 0L, strings[2]);
        soTimeout = newTimeout;
    }

    /**
     * Creates and returns a connection socket using the current values of this
     * ConnectionParameters instance.
     * <p>
     * 
     * @return an established connection of the type specified by this
     *         ConnectionParameters instance
     * @exception IOException if an error occurs while creating the connection
     */
    public Socket createSocket() throws IOException {
        Socket sock = null;
        if (proxyHost == null) {
            sock = TimedSocket.getSocket(host, port, connectionTimeout, sendBuffer,
                receiveBuffer);
        }
        else { 
            sock = TimedSocket.getSocket(host, port, connectionTimeout, proxyHost,
                proxyPort, proxyUserId, proxyPassword, proxyType);
        }
        sock.setSoTimeout(soTimeout);
        return sock;
    }

    // The size of the send socket buffer and receive socket buffer
    private int sendBuffer = -1;
    private int receiveBuffer = -1;

    // The host to connect to
    private String host;

    // The port to connect to
    private int port;

    // The connection timeout
    private int connectionTimeout;

    // The socket read timeout
    private int soTimeout;

    // Proxy data
    private String proxyHost = null;
    private int proxyPort = 1080;
    private String proxyUserId = null;
    private String proxyPassword = null;
    private String proxyType = strings[1];

    /**
     * Returns the proxy host.
     *  
     * <p>
     * @return a <code>String</code>
     */
    public String getProxyHost() {
        return proxyHost;
    }

    /**
     * Sets the proxy host.
     *  
     * <p>
     * @param newProxyHost a <code>String</code>
     */
    public void setProxyHost(String newProxyHost) {
        proxyHost = newProxyHost;
    }

    /**
     * Gets the proxy password.
     *  
     * <p>
     * @return a <code>String</code>
     */
    public String getProxyPassword() {
        return proxyPassword;
    }

    /**
     * Sets the proxy password.
     *  
     * <p>
     * @param newProxyPassword a <code>String</code>
     */
    public void setProxyPassword(String newProxyPassword) {
        proxyPassword = newProxyPassword;
    }

    /**
     * Gets the proxy port.
     *  
     * <p>
     * @return a <code>int</code>
     */
    public int getProxyPort() {
        return proxyPort;
    }

    /**
     * Sets the proxy port.
     * 
     * <p>
     * @param newProxyPort A <code>int</code>
     */
    public void setProxyPort(int newProxyPort) {
        proxyPort = newProxyPort;
    }

    /**
     * Gets the proxy type.
     *  
     * <p>
     * @return a <code>String</code>
     */
    public String getProxyType() {
        return proxyType;
    }

    /**
     * Sets the proxy type.
     * 
     * <p>
     * @param newProxyType A <code>String</code>
     */
    public void setProxyType(String newProxyType) {
        proxyType = newProxyType;
    }

    /**
     * Gets the proxy user id.
     *  
     * <p>
     * @return a <code>String</code>
     */
    public String getProxyUserId() {
        return proxyUserId;
    }

    /**
     * Sets the proxy user id.
     *  
     * <p>
     * @param newProxyUserId a <code>String</code>
     */
    public void setProxyUserId(String newProxyUserId) {
        proxyUserId = newProxyUserId;
    }

    /**
     * Prepares an encoded string literal for {@link #decrypt(char[])}.
     */
    private static char[] toXorChars(String s) {
        char[] retval = s.toCharArray();
        if (retval.length == 1)
            retval[0] ^= 0x5f;
        return retval;
    }


    /**
     * Decodes an encoded string literal with a repeating five-value XOR key.
     */
    private static String decrypt(char[] chars) {
        char[] source = chars;
        char[] result = source;
        int length = source.length;
        for (int i = 0; i < length; i++) {
            switch (i % 5) {
            case 0:
                result[i] ^= 'd';
                break;
            case 1:
                result[i] ^= 'Y';
                break;
            case 2:
                result[i] ^= '9';
                break;
            case 3:
                result[i] ^= '\034';
                break;
            default:
                result[i] ^= '_';
                break;
            }
        }
        return new String(result).intern();

    }

    private static final String[] strings = {
        decrypt(toXorChars("")),
        decrypt(toXorChars("")),
        decrypt(toXorChars(""))
    };
}
