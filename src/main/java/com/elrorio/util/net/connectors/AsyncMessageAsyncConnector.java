package com.elrorio.util.net.connectors;

import com.elrorio.util.Disposable;
import com.elrorio.util.net.AsyncMessageConnection;
import com.elrorio.util.net.ConnectorException;
import com.elrorio.util.net.TransportAddress;

/**
 * Listens for connections and uses event-based processing mechanism to pass connection data to a listener.
 * <p>
 * For synchronous version {@link AsyncMessageSyncConnector} should be used.
 */
public interface AsyncMessageAsyncConnector extends Disposable {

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
     * @return Address of underlying transport.
     */
    TransportAddress getBoundAddress();

    /**
     * Receives the connections the connector accepts.
     */
    interface Listener {

        void onConnection(AsyncMessageAsyncConnector connector, AsyncMessageConnection connection);

        void onError(AsyncMessageAsyncConnector connector, ConnectorException e);

    }
}
