/*
 * Loads rows from a log table into FileInfo2 records. It builds a SELECT over every field of the
 * table, ordered on the record time field, and caps the rows at maxRows. Each row is converted by
 * LogTable.mapRow. The array is kept on the object and read back through getResults after query
 * runs, and both setMaxRows and query return this for chaining.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.FileInfo2;
import com.elrorio.util.Assert;
import com.elrorio.util.DBTools;
import com.elrorio.util.db.sql.Field;
import com.elrorio.util.db.sql.Order;
import com.elrorio.util.db.sql.Select;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.LinkedList;
import java.util.List;

class LogQuery extends TableQuery {

    /**
     * Stays 0 until setMaxRows is called, and JDBC's Statement.setMaxRows(0) means no limit.
     */
    private int maxRows;
    private FileInfo2[] results;

    public LogQuery(LogTable table) {
        super(table);
    }

    public int getMaxRows() {
        return maxRows;
    }

    public LogQuery setMaxRows(int maxRows) {
        // Rejects zero and negative values, so once this is called the limit is at least one row.
        Assert.greater(maxRows, 0L, text);
        this.maxRows = maxRows;
        return this;
    }

    public FileInfo2[] getResults() {
        return results;
    }

    public LogQuery query(Connection connection) throws Exception {

        // Cleared first, so a query that throws leaves null rather than the previous run's rows.
        results = null;
        Select select = new Select(table.getName(), table.getFields(), null, new Order(new Field[] {LogTable.recordTime}, false));
        PreparedStatement statement = select.createStatement(connection);
        try {
            statement.setMaxRows(maxRows);
            List list = new LinkedList();

            ResultSet result = statement.executeQuery();

            while (result.next()) {
                list.add(table.mapRow(result));
            }

            // An empty result set yields an empty array, not null.
            results = (FileInfo2[]) list.toArray(new FileInfo2[list.size()]);

            return this;
        } finally {
            // In JDBC, closing a statement also closes its open ResultSet.
            DBTools.close(statement);
        }


    }
    private static final String text = decode(toCharArrayXor(""));
    private static char[] toCharArrayXor(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x55;
        }
        return chars;
    }

    // XOR-decodes a string constant
    private static String decode(char[] chars) {
        char[] chars1 = chars;
        for (int i = 0, length = chars1.length; i < length; i++) {
            chars1[i] ^= ((i % 5) == 0) ? 0x4d : (((i % 5) == 1) ? 0x42 : (((i % 5) == 2) ? 0x0f : (((i % 5) == 3) ? 0x3c : 0x55)));
        }
        return new String(chars1).intern();
    }
}
