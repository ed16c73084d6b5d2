package com.elrorio.inet.session;

/**
 * Event telling that the client has disconnected from the host.
 */
public class ResponseEvent extends HostPortEvent {

    /**
     * Creates a new event.
     *
     * @param source Source object.
     * @param host Host.
     * @param port Port.
     */
    public ResponseEvent(Object source, String host, int port) {
        super(source, host, port);
    }
}
