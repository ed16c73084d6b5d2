package com.elrorio.inet.util;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * Creates the server sockets that FTP data connections listen on.
 */
public final class ServerSocketUtil
{
    private ServerSocketUtil()
    {
    }

    /** A server socket bound to the port (0: any free port) on all local addresses. */
    public static ServerSocket createServerSocket(int port, int backlog) throws IOException
    {
        return new ServerSocket(port, backlog);
    }
}
