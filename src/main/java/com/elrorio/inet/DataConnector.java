package com.elrorio.inet;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.Connector;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.util.net.PortRange;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The data connection of one FTP transfer: either passive (the server listens, {@link #listen}) or
 * active (the server connects to the client, {@link #connect}). The connection is opened by
 * {@link #openConnection()} when the transfer starts.
 */
public final class DataConnector implements Connector {

    private final boolean active;
    private final InetAddress remoteAddress;
    private final int remotePort;
    private final Integer lowPort;
    private final Integer highPort;
    private final ServerSocket serverSocket;
    private final PortRange portRange;
    private long timeout;

    private DataConnector(InetAddress remoteAddress, int remotePort, Integer lowPort, Integer highPort) {
        this.active = true;
        this.remoteAddress = remoteAddress;
        this.remotePort = remotePort;
        this.lowPort = lowPort;
        this.highPort = highPort;
        this.serverSocket = null;
        this.portRange = null;
    }

    private DataConnector(ServerSocket serverSocket, PortRange portRange) {
        this.active = false;
        this.remoteAddress = null;
        this.remotePort = -1;
        this.lowPort = null;
        this.highPort = null;
        this.serverSocket = serverSocket;
        this.portRange = portRange;
    }

    /**
     * Listens on the local address for the client's data connection (passive mode), on a port of the
     * port range if one is given, else of lowPort..highPort if both are given, else on any free port.
     */
    public static DataConnector listen(ServiceContext context, String localAddress, PortRange portRange,
                                       Integer lowPort, Integer highPort) throws IOException {
        InetAddress address = InetAddress.getByName(localAddress);
        if (portRange != null) {
            List busy = new ArrayList();
            try {
                while (true) {
                    int port;
                    try {
                        port = portRange.allocatePort();
                    } catch (PortRange.AllocationException e) {
                        throw new BindException(e.getMessage());
                    }
                    ServerSocket socket = new ServerSocket();
                    try {
                        socket.bind(new InetSocketAddress(address, port), 1);
                        return new DataConnector(socket, portRange);
                    } catch (IOException e) {
                        socket.close();
                        busy.add(Integer.valueOf(port));
                    }
                }
            } finally {
                for (Iterator i = busy.iterator(); i.hasNext(); ) {
                    portRange.releasePort(((Integer) i.next()).intValue());
                }
            }
        }
        if (lowPort != null && highPort != null) {
            for (int port = lowPort.intValue(); port <= highPort.intValue(); port++) {
                ServerSocket socket = new ServerSocket();
                try {
                    socket.bind(new InetSocketAddress(address, port), 1);
                    return new DataConnector(socket, null);
                } catch (IOException e) {
                    socket.close();
                }
            }
            throw new BindException(lowPort + "-" + highPort);
        }
        ServerSocket socket = new ServerSocket();
        socket.bind(new InetSocketAddress(address, 0), 1);
        return new DataConnector(socket, null);
    }

    /**
     * Prepares a connection to the client's address and port (active mode), from a local port of
     * lowPort..highPort if both are given.
     */
    public static DataConnector connect(ServiceContext context, InetAddress address, int port,
                                        Integer lowPort, Integer highPort) {
        return new DataConnector(address, port, lowPort, highPort);
    }

    public static DataConnector connect(ServiceContext context, String address, int port,
                                        Integer lowPort, Integer highPort) throws IOException {
        return connect(context, InetAddress.getByName(address), port, lowPort, highPort);
    }

    /** True for an active (server connects) data connection, false for a passive one. */
    public boolean isActive() {
        return active;
    }

    public String getAddress() {
        return active ? remoteAddress.getHostAddress() : serverSocket.getInetAddress().getHostAddress();
    }

    /** The client's port (active) or the port listened on (passive). */
    public int getPort() {
        return active ? remotePort : serverSocket.getLocalPort();
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) throws IOException {
        this.timeout = timeout;
        if (serverSocket != null) {
            serverSocket.setSoTimeout((int) timeout);
        }
    }

    public Connection openConnection() throws IOException {
        if (!active) {
            return new SocketConnection(serverSocket.accept());
        }
        IOException failure = null;
        int first = lowPort != null && highPort != null ? lowPort.intValue() : 0;
        int last = lowPort != null && highPort != null ? highPort.intValue() : 0;
        for (int localPort = first; localPort <= last; localPort++) {
            Socket socket = new Socket();
            try {
                socket.setReuseAddress(true);
                socket.bind(new InetSocketAddress(localPort));
                socket.connect(new InetSocketAddress(remoteAddress, remotePort), (int) timeout);
                return new SocketConnection(socket);
            } catch (IOException e) {
                socket.close();
                failure = e;
            }
        }
        throw failure != null ? failure : new BindException(lowPort + "-" + highPort);
    }

    public void close() {
        if (serverSocket == null) {
            return;
        }
        try {
            serverSocket.close();
        } catch (IOException e) {
            // closed anyway
        }
        if (portRange != null) {
            portRange.releasePort(serverSocket.getLocalPort());
        }
    }
}
