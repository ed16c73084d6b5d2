package com.elrorio.inet.util;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A proxy that a socket reaches first: connects to it (with the time-out for both the connection and the
 * handshake), lets the subclass ask it for the target, and closes the socket when that fails.
 */
public abstract class AbstractProxy implements Proxy {
    private final String proxyHost;
    private final int proxyPort;
    protected String user;
    protected String password;
    private Socket socket;

    protected AbstractProxy(String proxyHost, int proxyPort) {
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
    }

    public void setUserPasswd(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public void connect(Object factory, String host, int port, int timeout) throws Exception {
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(proxyHost, proxyPort), timeout);
            if (timeout > 0) {
                s.setSoTimeout(timeout);
            }
            handshake(s, host, port);
            s.setSoTimeout(0);
            socket = s;
        } catch (Exception e) {
            try {
                s.close();
            } catch (IOException ignored) {
                // reported below
            }
            throw e;
        }
    }

    /** Asks the proxy, over the connected socket, for a connection to the given host and port. */
    protected abstract void handshake(Socket s, String host, int port) throws Exception;

    public Socket getSocket() {
        return socket;
    }
}
