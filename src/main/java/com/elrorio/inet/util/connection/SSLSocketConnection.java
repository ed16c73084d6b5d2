package com.elrorio.inet.util.connection;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A {@link Connection} that layers SSL/TLS over the socket of a {@link SocketConnection}.
 * <p>
 * Closing it sends the SSL close notification if shutdownSSL is set, and closes the plain
 * connection beneath if it owns it. {@link #toSocketConnection()} hands the plain connection back
 * (and its ownership with it), as for a clear command channel.
 */
public class SSLSocketConnection implements Connection {

    private final SocketConnection connection;
    private final SSLSocket socket;
    private boolean owner;
    private boolean shutdownSSL;
    private boolean closed;

    public SSLSocketConnection(SocketConnection connection, SSLSocketFactory factory) throws IOException {
        if (connection == null || factory == null) {
            throw new IllegalArgumentException();
        }
        this.connection = connection;
        this.socket = (SSLSocket) factory.createSocket(connection.getSocket(),
                connection.getSocket().getInetAddress().getHostAddress(), connection.getRemotePort(), false);
    }

    public SSLSocket getSocket() {
        return socket;
    }

    public boolean isOwner() {
        return owner;
    }

    public void setOwner(boolean owner) {
        this.owner = owner;
    }

    public boolean isShutdownSSL() {
        return shutdownSSL;
    }

    public void setShutdownSSL(boolean shutdownSSL) {
        this.shutdownSSL = shutdownSSL;
    }

    public synchronized SocketConnection toSocketConnection() {
        owner = false;
        return connection;
    }

    public String getRemoteAddress() {
        return connection.getRemoteAddress();
    }

    public int getRemotePort() {
        return connection.getRemotePort();
    }

    public String getLocalAddress() {
        return connection.getLocalAddress();
    }

    public int getLocalPort() {
        return connection.getLocalPort();
    }

    public long getTimeout() throws IOException {
        return socket.getSoTimeout();
    }

    public void setTimeout(long timeout) throws IOException {
        socket.setSoTimeout((int) timeout);
    }

    public InputStream getInputStream() throws IOException {
        return socket.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        return socket.getOutputStream();
    }

    public synchronized boolean isClosed() {
        return closed || connection.isClosed();
    }

    public synchronized void close() {
        if (closed) {
            return;
        }
        closed = true;
        if (shutdownSSL) {
            try {
                socket.close();
            } catch (IOException e) {
                // the plain connection is dealt with below
            }
        }
        if (owner) {
            connection.close();
        }
    }

    @Override
    public String toString() {
        return String.valueOf(socket);
    }
}
