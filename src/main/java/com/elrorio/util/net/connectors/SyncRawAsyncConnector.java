package com.elrorio.util.net.connectors;

import com.elrorio.util.Disposable;
import com.elrorio.util.net.ConnectorException;
import com.elrorio.util.net.SyncRawConnection;

/**
 * Accepts connections in the background and hands each to a listener.
 */
public interface SyncRawAsyncConnector extends Disposable {

    void start(Listener listener) throws ConnectorException;

    void stop();

    /**
     * Receives the connections the connector accepts.
     */
    interface Listener {

        void onConnection(SyncRawAsyncConnector connector, SyncRawConnection connection);

        void onError(SyncRawAsyncConnector connector, ConnectorException e);

    }
}
