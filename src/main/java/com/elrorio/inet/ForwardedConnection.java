package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

/**
 * A remote port forwarded to a local address: each channel the server opens for it is
 * joined to a new socket connection to that address and port.
 */
public class ForwardedConnection {
    private static final long WINDOW_SIZE = 131072L;
    private static final long PACKET_SIZE = 32768L;
    private static final long CONNECT_FAILED = 2L;

    private final InetAddress address;
    private final int port;
    private final ConnectionManager manager;

    public ForwardedConnection(InetAddress address, int port, ConnectionManager manager) {
        Assert.notNull(address);
        Assert.notNull(manager);
        this.address = address;
        this.port = port;
        this.manager = manager;
    }

    public InetAddress getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }

    /**
     * Connects to the local address and opens the channel the server asked for;
     * returns the confirmation, or the failure when the connection can't be made.
     */
    public Message openChannel(RequestInfo request) {
        Socket socket = null;
        try {
            socket = new Socket(address, port);
            ForwardChannel channel = ForwardChannel.openFromMessage(WINDOW_SIZE, PACKET_SIZE, request, manager);
            pump(socket.getInputStream(), channel.getOutputStream(), socket, channel);
            pump(channel.getInputStream(), socket.getOutputStream(), socket, channel);
            return new ChannelOpenConfirmation(request.getSenderChannel(), channel.getWindowSize(), WINDOW_SIZE,
                    PACKET_SIZE, new byte[0]);
        } catch (IOException e) {
            IOTools.close(socket);
            return new ChannelOpenFailure(request.getSenderChannel(), CONNECT_FAILED, String.valueOf(e.getMessage()), "");
        }
    }

    /** Copies one direction on its own thread; at the end both sides are closed. */
    private static void pump(final InputStream in, final OutputStream out, final Socket socket,
            final AbstractSession channel) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    IOTools.copy(in, out);
                    out.flush();
                } catch (IOException ignored) {
                } finally {
                    IOTools.close(socket);
                    channel.close();
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }
}
