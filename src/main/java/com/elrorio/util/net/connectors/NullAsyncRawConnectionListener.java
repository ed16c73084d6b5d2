package com.elrorio.util.net.connectors;

import com.elrorio.util.net.AsyncRawConnection;
import com.elrorio.util.net.ConnectionException;

/**
 * AsyncRawConnection Listener that ignores all notifications. Useful for subclassing.
 *
 * @see AsyncRawConnection.Listener
 * @see AsyncRawConnection
 */

public class NullAsyncRawConnectionListener implements AsyncRawConnection.Listener {

    /**
     * Default ctor.
     */
    public NullAsyncRawConnectionListener() {
    }

    /**
     * Does nothing.
     * @param connection connection
     * @param buffer     buffer
     * @param index      index
     * @param len        len
     */
    public void onData(final AsyncRawConnection connection, final byte[] buffer, final int index, final int len) {
    }

    /**
     * Does nothing.
     * @param connection connection
     * @param e          e
     */
    public void onError(final AsyncRawConnection connection, final ConnectionException e) {
    }

    /**
     * Does nothing.
     * @param connection connection
     */
    public void onConnectionClosed(final AsyncRawConnection connection) {
    }

    /**
     * Does nothing.
     * @param connection connection
     */
    public void onIdle(final AsyncRawConnection connection) {
    }

}
