package com.elrorio.inet.connection;

import com.elrorio.inet.util.TimedSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * A client socket to host:port, opened directly or through a proxy (see {@link TimedSocket}), with a
 * connection timeout. Subclasses may wrap the socket (SSL).
 */
public class SocketConnection {

    protected Socket socket;
    protected String host;
    protected int port;
    protected int timeout;
    protected int soTimeout;
    protected InputStream in;
    protected OutputStream out;

    private String proxyHost;
    private int proxyPort;
    private String proxyUser;
    private String proxyPassword;
    private String proxyType;

    public SocketConnection(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public SocketConnection(String host, int port, int timeout) {
        this(host, port);
        this.timeout = timeout;
    }

    public void setProxyAuthentication(String username, String password) {
        proxyUser = username;
        proxyPassword = password;
    }

    public void setProxyHost(String host, int port) {
        proxyHost = host;
        proxyPort = port;
    }

    public void setProxyType(String type) {
        proxyType = type;
    }

    public void resetProxy() {
        setProxyAuthentication(null, null);
        setProxyHost(null, 0);
        setProxyType(null);
    }

    public void setSoTimeout(int soTimeout) {
        this.soTimeout = soTimeout;
    }

    public void connect() throws ConnectionException {
        try {
            if (proxyHost == null) {
                socket = TimedSocket.getSocket(host, port, timeout);
            } else {
                socket = TimedSocket.getSocket(host, port, timeout, proxyHost, proxyPort, proxyUser, proxyPassword, proxyType);
            }
            if (soTimeout > 0) {
                socket.setSoTimeout(soTimeout);
            }
            in = socket.getInputStream();
            out = socket.getOutputStream();
            onConnected();
        } catch (Exception ex) {
            throw new ConnectionException(ex.getMessage(), ex);
        }
    }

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

    /** Closes the socket if it is open; failures are ignored. */
    public void close() {
        if (socket != null) {
            try {
                disconnect();
            } catch (ConnectionException e) {
                // closed anyway
            }
        }
    }

    public Socket getSocket() {
        return socket;
    }

    /** Replaces the socket (for instance by an SSL socket layered over it) and takes its streams. */
    public void setSocket(Socket socket) throws IOException {
        this.socket = socket;
        in = socket.getInputStream();
        out = socket.getOutputStream();
    }

    public InputStream getInputStream() {
        return in;
    }

    public OutputStream getOutputStream() {
        return out;
    }

    /** Called once connected. */
    protected void onConnected() {
    }

    /** Called once disconnected. */
    protected void onDisconnected() {
    }
}
