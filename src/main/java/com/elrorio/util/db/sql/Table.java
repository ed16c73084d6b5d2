/*
 * Describes a named table with its fields, plus operations that check for, create and remove it
 * through a given connection.
 */
package com.elrorio.util.db.sql;

import java.sql.Connection;
import java.sql.SQLException;

public interface Table
{

    String getName();

    Field[] getFields();

    boolean exists(Connection connection) throws SQLException;

    void create(Connection connection) throws SQLException;

    void delete(Connection connection) throws SQLException;

}
