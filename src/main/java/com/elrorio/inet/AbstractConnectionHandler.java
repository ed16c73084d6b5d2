package com.elrorio.inet;

import com.elrorio.util.Buffer;
import com.elrorio.util.event.CommonEventContext;

/**
 * Base of the handlers that start an SSH connection: they read the identification lines and
 * hand the connection to the transport handlers bound for <code>StatusEvent4</code>.
 */
public abstract class AbstractConnectionHandler extends CommonEventContext implements TransferEventHandler6 {

    /**
     * The start of an identification line.
     */
    protected static final byte[] marker = {'S', 'S', 'H', '-'};

    /**
     * The end of a line.
     */
    protected static final byte[] delimiter = {'\n'};

    protected final long timeout;

    protected AbstractConnectionHandler(long timeout) {
        this.timeout = timeout;
    }

    /**
     * Removes the leading marker from a line read into the buffer.
     */
    protected void consumeMarker(Buffer buffer) {
        byte[] line = buffer.toByteArray();
        buffer.reset();
        buffer.write(line, marker.length, line.length - marker.length);
    }

    /**
     * Hands the connection to the transport handlers.
     */
    protected void handleSession(ServiceContext context) {
        new StatusEvent4(context).dispatch();
    }
}
