package com.elrorio.inet.util.connection;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

/**
 * A {@link Connector} that listens on a local address and port and opens a {@link SocketConnection}
 * for each client it accepts. With port 0 and a port range given, it listens on the first free port
 * of the range.
 */
public class PassiveSocketConnector implements Connector {

    private final ServerSocket serverSocket;
    private long timeout;

    public PassiveSocketConnector(String address, int port, Integer portMin, Integer portMax) throws IOException {
        InetAddress bindAddress = address == null || address.trim().length() == 0 ? null : InetAddress.getByName(address);
        if (port == 0 && portMin != null && portMax != null) {
            serverSocket = bindInRange(bindAddress, portMin.intValue(), portMax.intValue());
        } else {
            serverSocket = new ServerSocket();
            serverSocket.setReuseAddress(true);
            serverSocket.bind(new InetSocketAddress(bindAddress, port));
        }
    }

    private static ServerSocket bindInRange(InetAddress bindAddress, int portMin, int portMax) throws IOException {
        for (int p = portMin; p <= portMax; p++) {
            ServerSocket socket = new ServerSocket();
            try {
                socket.bind(new InetSocketAddress(bindAddress, p));
                return socket;
            } catch (IOException e) {
                socket.close();
            }
        }
        throw new BindException(portMin + "-" + portMax);
    }

    public ServerSocket getServerSocket() {
        return serverSocket;
    }

    public String getAddress() {
        return serverSocket.getInetAddress().getHostAddress();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) throws IOException {
        this.timeout = timeout;
        serverSocket.setSoTimeout((int) timeout);
    }

    public Connection openConnection() throws IOException {
        return new SocketConnection(serverSocket.accept());
    }

    public boolean isClosed() {
        return serverSocket.isClosed();
    }

    public void close() {
        try {
            serverSocket.close();
        } catch (IOException e) {
            // closed anyway
        }
    }

    @Override
    public String toString() {
        return String.valueOf(serverSocket);
    }
}
