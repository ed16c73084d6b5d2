package com.elrorio.inet;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * Asks the access handlers of a context whether a client may connect (or open a data connection).
 * A handler refuses by throwing a {@link Request.RequestException}, such as {@link AccessDeniedException};
 * when none refuses, the access is granted.
 */
public class AccessCheckEvent implements Request<AccessCheckRequestHandler> {

    private final String address;
    private final int port;
    private final boolean newConnection;

    public AccessCheckEvent(String address, int port, boolean newConnection) {
        this.address = address;
        this.port = port;
        this.newConnection = newConnection;
    }

    public String getAddress() {
        return address;
    }

    public String getClientIP() {
        return address;
    }

    public boolean isNewConnection() {
        return newConnection;
    }

    /**
     * Every handler is asked in turn.
     */
    public boolean accept(AccessCheckRequestHandler handler, EventContext context) throws RequestException {
        handler.handleAccessCheck(this, context);
        return false;
    }

    public void onNotHandled() {
    }

    @Override
    public String toString() {
        return address + ':' + port;
    }
}
