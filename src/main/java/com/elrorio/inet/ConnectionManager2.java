package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;

/**
 * A client's SSH connection after authentication: the transport and its connection
 * layer, on which session channels are opened.
 */
public class ConnectionManager2 {
    private final EncryptedConnection connection;
    private final ConnectionManager manager;

    public ConnectionManager2(EncryptedConnection connection, LoggerConfig loggerConfig) {
        Assert.notNull(connection);
        Assert.notNull(loggerConfig);
        this.connection = connection;
        this.manager = new ConnectionManager(connection, loggerConfig.createLogger());
    }

    public EncryptedConnection getConnection() {
        return connection;
    }

    public ConnectionManager getManager() {
        return manager;
    }

    /** Opens a session channel with the given local window and maximum packet size. */
    public SshSessionChannel openChannel(long windowSize, long packetSize) throws IOException {
        return SshSessionChannel.open(windowSize, packetSize, manager);
    }

    public boolean isConnected() {
        return !manager.isClosed() && !connection.isClosed();
    }

    public void close() {
        manager.close();
        connection.close();
    }
}
