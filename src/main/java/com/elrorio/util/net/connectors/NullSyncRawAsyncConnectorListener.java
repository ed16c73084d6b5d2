package com.elrorio.util.net.connectors;

import com.elrorio.util.net.ConnectorException;
import com.elrorio.util.net.SyncRawConnection;

/**
 * SyncRawAsyncConnector Listener that ignores all notifications. Useful for subclassing.
 *
 * @see SyncRawAsyncConnector.Listener
 * @see SyncRawAsyncConnector
 */

public class NullSyncRawAsyncConnectorListener implements SyncRawAsyncConnector.Listener {

    public static boolean flag;

    /**
     * Default ctor.
     */
    public NullSyncRawAsyncConnectorListener() {
    }

    /**
     * Does nothing.
     * @param connector  connector
     * @param connection connection
     */
    public void onConnection(final SyncRawAsyncConnector connector, final SyncRawConnection connection) {
    }

    /**
     * Does nothing.
     * @param connector  connector
     * @param e          e
     */
    public void onError(final SyncRawAsyncConnector connector, final ConnectorException e) {
    }

}
