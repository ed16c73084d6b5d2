package com.elrorio.util.net.connectors;

import com.elrorio.util.Disposable;
import com.elrorio.util.net.AsyncRawConnection;
import com.elrorio.util.net.ConnectorException;

/**
 * Listens for connections and uses event-based processing mechanism to pass connection data to a listener.
 * <p>
 * For synchronous version {@link AsyncRawSyncConnector} should be used.
 */
public interface AsyncRawAsyncConnector extends Disposable {

    /**
     * Starts listening for connections and passes them to the given listener.
     *
     * @param listener listener
     * @throws ConnectorException       if it fails to bind
     */
    void start(Listener listener) throws ConnectorException;

    /**
     * Stops listening for connections.
     */
    void stop();

    /**
     * Receives the connections the connector accepts.
     */
    interface Listener {

        void onConnection(AsyncRawAsyncConnector connector, AsyncRawConnection connection);

        void onError(AsyncRawAsyncConnector connector, ConnectorException e);

    }
}
