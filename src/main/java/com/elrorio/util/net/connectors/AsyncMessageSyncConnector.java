package com.elrorio.util.net.connectors;

import com.elrorio.util.Disposable;
import com.elrorio.util.net.AsyncMessageConnection;
import com.elrorio.util.net.ConnectorException;

/**
 * Creates {@link AsyncMessageConnection}s synchronously.
 * <p>
 * For asynchronous version {@link AsyncMessageAsyncConnector} should be used.
 */
public interface AsyncMessageSyncConnector extends Disposable {

    /**
     * Waits for a connection and returns an object with which to interact with the underlying connection.
     *
     * @return new MessageConnection
     * @throws ConnectorException if it fails to connect
     */
    AsyncMessageConnection connect() throws ConnectorException;

}
