/*
 * Binds one fixed, non-null string as the value of every placeholder recorded for its regular
 * expression, using PreparedStatement.setString at each position.
 */
package com.elrorio.inet.mft.subsystems.authentication.db;

import com.elrorio.util.Assert;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class StatementBuilder$StringEntry extends StatementBuilder$Entry {
    public StatementBuilder$StringEntry(String regexp, String value) {
        super(regexp);
        Assert.notNull(value);
        this.value = value;
    }
    public String getValue() {
        return value;
    }
    @Override
    protected void doSetup(PreparedStatement preparedStatement, int position) throws SQLException {
        // The position is the 1-based JDBC parameter index assigned while matching.
        preparedStatement.setString(position, value);
    }
    private final String value;
}
