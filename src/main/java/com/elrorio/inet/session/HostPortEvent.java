package com.elrorio.inet.session;

import java.util.EventObject;

/**
 * Event about the client's connection to a host (connected, disconnected): the host and the port.
 */
public abstract class HostPortEvent extends EventObject {

    /**
     * Host.
     */
    private final String host;

    /**
     * Port.
     */
    private final int port;

    /**
     * Creates a new event.
     *
     * @param source Source object.
     * @param host Host.
     * @param port Port.
     */
    protected HostPortEvent(Object source, String host, int port) {
        super(source);
        this.host = host;
        this.port = port;
    }

    /**
     * Returns the host.
     *
     * @return Host.
     */
    public String getHost() {
        return host;
    }

    /**
     * Returns the port.
     *
     * @return Port.
     */
    public int getPort() {
        return port;
    }
}
