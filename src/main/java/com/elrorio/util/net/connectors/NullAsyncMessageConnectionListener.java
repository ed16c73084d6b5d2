package com.elrorio.util.net.connectors;

import com.elrorio.util.net.AsyncMessageConnection;
import com.elrorio.util.net.ConnectionException;

/**
 * MessageConnection Listener that ignores all notifications. Useful for subclassing.
 *
 * @see AsyncMessageConnection.Listener
 * @see AsyncMessageConnection
 */

public class NullAsyncMessageConnectionListener implements AsyncMessageConnection.Listener {

    /**
     * Default ctor.
     */
    public NullAsyncMessageConnectionListener() {
    }

    /**
     * Does nothing.
     * @param connection connection
     * @param message    message
     */
    public void onMessage(final AsyncMessageConnection connection, final Object message) {
    }

    /**
     * Does nothing.
     * @param connection connection
     * @param e          e
     */
    public void onError(final AsyncMessageConnection connection, final ConnectionException e) {
    }

    /**
     * Does nothing.
     * @param connection connection
     */
    public void onConnectionClosed(final AsyncMessageConnection connection) {
    }

    /**
     * Does nothing.
     * @param connection connection
     */
    public void onIdle(final AsyncMessageConnection connection) {
    }

}
