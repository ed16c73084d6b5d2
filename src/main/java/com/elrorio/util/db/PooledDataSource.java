package com.elrorio.util.db;

import com.elrorio.util.Assert;

import java.io.PrintWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.LinkedList;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * A data source that keeps up to a number of JDBC connections open and hands them out again; closing a
 * connection it handed out gives it back. Connections idle longer than the idle time are closed.
 */
public class PooledDataSource implements DataSource {

    private final String url;
    private final String username;
    private final String password;
    private final int poolSize;
    private final long idleTimeout;

    private final LinkedList<Idle> idle = new LinkedList<Idle>();
    private int open;
    private PrintWriter logWriter;
    private int loginTimeout;

    /**
     * @param poolSize    the most connections open at a time
     * @param idleTimeout how long, in milliseconds, an idle connection is kept; 0 keeps it
     */
    public PooledDataSource(String url, String username, String password, int poolSize, long idleTimeout) {
        Assert.isValidString(url);
        Assert.greater(poolSize, 0L, null);
        this.url = url;
        this.username = username;
        this.password = password;
        this.poolSize = poolSize;
        this.idleTimeout = idleTimeout;
    }

    public Connection getConnection() throws SQLException {
        Connection connection = null;
        synchronized (this) {
            while (connection == null) {
                long now = System.currentTimeMillis();
                while (!idle.isEmpty()) {
                    Idle entry = idle.removeFirst();
                    if ((idleTimeout > 0 && now - entry.since > idleTimeout) || entry.connection.isClosed()) {
                        closeQuietly(entry.connection);
                        open--;
                    } else {
                        connection = entry.connection;
                        break;
                    }
                }
                if (connection != null) {
                    break;
                }
                if (open < poolSize) {
                    open++;
                    break;
                }
                try {
                    wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new SQLException(e);
                }
            }
        }
        if (connection == null) {
            try {
                connection = DriverManager.getConnection(url, username, password);
            } catch (SQLException e) {
                synchronized (this) {
                    open--;
                    notifyAll();
                }
                throw e;
            }
        }
        return wrap(connection);
    }

    public Connection getConnection(String username, String password) throws SQLException {
        return DriverManager.getConnection(url, username, password);
    }

    /**
     * Closes the idle connections.
     */
    public synchronized void close() {
        while (!idle.isEmpty()) {
            closeQuietly(idle.removeFirst().connection);
            open--;
        }
        notifyAll();
    }

    private synchronized void giveBack(Connection connection) {
        idle.addLast(new Idle(connection, System.currentTimeMillis()));
        notifyAll();
    }

    private Connection wrap(final Connection connection) {
        return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class[]{Connection.class},
                new InvocationHandler() {
                    private boolean closed;

                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        String name = method.getName();
                        if (name.equals("close") && method.getParameterTypes().length == 0) {
                            if (!closed) {
                                closed = true;
                                giveBack(connection);
                            }
                            return null;
                        }
                        if (name.equals("isClosed") && method.getParameterTypes().length == 0) {
                            return closed || connection.isClosed();
                        }
                        if (closed) {
                            throw new SQLException(name);
                        }
                        try {
                            return method.invoke(connection, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    }
                });
    }

    private static void closeQuietly(Connection connection) {
        try {
            connection.close();
        } catch (SQLException e) {
            // ignored
        }
    }

    public PrintWriter getLogWriter() {
        return logWriter;
    }

    public void setLogWriter(PrintWriter out) {
        logWriter = out;
    }

    public void setLoginTimeout(int seconds) {
        loginTimeout = seconds;
    }

    public int getLoginTimeout() {
        return loginTimeout;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }

    public <T> T unwrap(Class<T> type) throws SQLException {
        throw new SQLException(type.getName());
    }

    public boolean isWrapperFor(Class<?> type) {
        return false;
    }

    @Override
    public String toString() {
        return url;
    }

    private static final class Idle {

        final Connection connection;
        final long since;

        Idle(Connection connection, long since) {
            this.connection = connection;
            this.since = since;
        }
    }
}
