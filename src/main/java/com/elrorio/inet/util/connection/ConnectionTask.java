package com.elrorio.inet.util.connection;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Opens connections with a {@link Connector} one after another until cancelled, and hands each to
 * {@link #onConnection(Connection)}.
 */
public abstract class ConnectionTask implements Runnable {

    private static final Logger logger = Logger.getLogger(ConnectionTask.class.getName());

    private final Connector connector;
    private volatile boolean cancelled;

    public ConnectionTask(Connector connector) {
        if (connector == null) {
            throw new IllegalArgumentException("connector");
        }
        this.connector = connector;
    }

    public Connector getConnector() {
        return connector;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
        connector.close();
    }

    public void run() {
        while (!cancelled) {
            Connection connection;
            try {
                connection = connector.openConnection();
            } catch (SocketTimeoutException e) {
                continue;
            } catch (IOException e) {
                if (cancelled) {
                    break;
                }
                logger.log(Level.WARNING, String.valueOf(connector), e);
                if (connector instanceof PassiveSocketConnector && ((PassiveSocketConnector) connector).isClosed()) {
                    break;
                }
                continue;
            }
            try {
                onConnection(connection);
            } catch (Throwable t) {
                logger.log(Level.WARNING, String.valueOf(connection), t);
                connection.close();
            }
        }
    }

    protected abstract void onConnection(Connection connection);

    @Override
    public String toString() {
        return String.valueOf(connector);
    }
}
