package com.elrorio.inet.util;

import java.net.Socket;

/**
 * A proxy through which a socket to a remote host is opened.
 */
public interface Proxy {
    /**
     * Connects to the proxy and has it connect on to host:port.
     *
     * @param factory unused, may be null: the socket to the proxy is a plain one.
     */
    void connect(Object factory, String host, int port, int timeout) throws Exception;

    /** The socket connected through the proxy. */
    Socket getSocket();
}
