package com.elrorio.util.net.connectors;

import com.elrorio.util.Disposable;
import com.elrorio.util.net.AsyncRawConnection;
import com.elrorio.util.net.ConnectorException;

/**
 * Creates {@link AsyncRawConnection}s synchronously.
 * <p>
 * For asynchronous version {@link AsyncRawAsyncConnector} should be used.
 */
public interface AsyncRawSyncConnector extends Disposable {

    /**
     * Waits for a connection and returns an object with which to interact with the underlying connection.
     *
     * @return new RawConnection
     * @throws ConnectorException if it fails to listen
     */
    AsyncRawConnection connect() throws ConnectorException;
}
