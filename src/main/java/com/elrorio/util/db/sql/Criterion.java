/*
 * Contract for a condition that renders its own statement text and binds its own parameters from a
 * given index.
 */
package com.elrorio.util.db.sql;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public interface Criterion
{
    int addTo(PreparedStatement statement, int position) throws SQLException;

    String toString();
}
