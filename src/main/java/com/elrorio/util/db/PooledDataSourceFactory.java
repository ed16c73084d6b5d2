package com.elrorio.util.db;

import javax.sql.DataSource;

/**
 * Creates pooled data sources for a database.
 */
public class PooledDataSourceFactory {

    private static final int DEFAULT_POOL_SIZE = 10;
    private static final long DEFAULT_IDLE_TIMEOUT = 60000L;

    private final String url;
    private final String username;
    private final String password;

    public PooledDataSourceFactory(String url, String username, String password) {
        this.url = url;
        this.username = username;
        this.password = password;
    }

    public DataSource create() {
        return new PooledDataSource(url, username, password, DEFAULT_POOL_SIZE, DEFAULT_IDLE_TIMEOUT);
    }
}
