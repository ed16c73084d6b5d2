package com.elrorio.inet.session;

/**
 * Event telling that the client has connected to the host.
 */
public class ControlEvent extends HostPortEvent {

    /**
     * Creates a new event.
     *
     * @param source Source object.
     * @param host Host.
     * @param port Port.
     */
    public ControlEvent(Object source, String host, int port) {
        super(source, host, port);
    }
}
