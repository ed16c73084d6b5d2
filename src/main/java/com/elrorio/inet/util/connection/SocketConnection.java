package com.elrorio.inet.util.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * A {@link Connection} over a plain socket.
 */
public class SocketConnection implements Connection {

    protected final Socket socket;

    public SocketConnection(Socket socket) {
        if (socket == null) {
            throw new IllegalArgumentException("socket");
        }
        this.socket = socket;
    }

    public Socket getSocket() {
        return socket;
    }

    public String getRemoteAddress() {
        return socket.getInetAddress().getHostAddress();
    }

    public int getRemotePort() {
        return socket.getPort();
    }

    public String getLocalAddress() {
        return socket.getLocalAddress().getHostAddress();
    }

    public int getLocalPort() {
        return socket.getLocalPort();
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

    public boolean isClosed() {
        return socket.isClosed();
    }

    public void close() {
        try {
            socket.close();
        } catch (IOException e) {
            // closed anyway
        }
    }

    @Override
    public String toString() {
        return String.valueOf(socket);
    }
}
