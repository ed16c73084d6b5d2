package com.elrorio.inet.util.connection;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A {@link Connector} that listens on a local address and port and opens a {@link SocketConnection}
 * for each client it accepts, with the socket buffer sizes given (null: the system's).
 */
public class PassiveSocketConnector implements Connector {

    private final ServerSocket serverSocket;
    private final Integer sendBufferSize;
    private long timeout;

    public PassiveSocketConnector(String address, int port, Integer receiveBufferSize, Integer sendBufferSize) throws IOException {
        InetAddress bindAddress = address == null || address.trim().length() == 0 ? null : InetAddress.getByName(address);
        this.sendBufferSize = sendBufferSize;
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        if (receiveBufferSize != null) {
            serverSocket.setReceiveBufferSize(receiveBufferSize.intValue());
        }
        serverSocket.bind(new InetSocketAddress(bindAddress, port));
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
        Socket socket = serverSocket.accept();
        if (sendBufferSize != null) {
            socket.setSendBufferSize(sendBufferSize.intValue());
        }
        return new SocketConnection(socket);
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
