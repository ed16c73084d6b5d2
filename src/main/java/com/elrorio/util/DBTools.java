package com.elrorio.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * JDBC helpers.
 */
public final class DBTools {

    private DBTools() {
    }

    /**
     * Opens a connection to the database.
     *
     * @throws SQLException if the connection fails
     */
    public static Connection getConnection(String url, String user, String password) throws SQLException {
        return DriverManager.getConnection(url, user, password);
    }

    /**
     * Closes the result sets, statements and connections given, skipping <code>null</code> and ignoring errors.
     */
    public static void close(AutoCloseable... items) {
        for (AutoCloseable item : items) {
            if (item != null) {
                try {
                    item.close();
                } catch (Exception e) {
                    // ignored
                }
            }
        }
    }

}
