package com.elrorio.util.db;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A database reached through a pool of connections.
 */
public class PooledDatabase {

    private final String url;
    private final String username;
    private final String password;
    private final int poolSize;
    private final long idleConnectionTTL;
    private final PooledDataSource dataSource;

    /**
     * @param poolSize          the most connections open at a time
     * @param idleConnectionTTL how long, in milliseconds, an idle connection is kept
     */
    public PooledDatabase(String url, String username, String password, int poolSize, long idleConnectionTTL) {
        this.url = url;
        this.username = username;
        this.password = password;
        this.poolSize = poolSize;
        this.idleConnectionTTL = idleConnectionTTL;
        this.dataSource = new PooledDataSource(url, username, password, poolSize, idleConnectionTTL);
    }

    /**
     * @return a connection of the pool; closing it gives it back
     */
    public Connection getConnection() throws SQLException {
        return dataSource.getConnection();
    }

    /**
     * Closes the idle connections.
     */
    public void close() {
        dataSource.close();
    }

    public String getUrl() {
        return url;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public int getPoolSize() {
        return poolSize;
    }

    public long getIdleConnectionTTL() {
        return idleConnectionTTL;
    }
}
