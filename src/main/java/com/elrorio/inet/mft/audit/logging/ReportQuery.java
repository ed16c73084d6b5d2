package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.EntrySource;
import com.elrorio.inet.mft.FileInfo2;
import com.elrorio.inet.mft.MftIoException;
import com.elrorio.util.Assert;
import com.elrorio.util.DBTools;
import com.elrorio.util.db.sql.Criterion;
import com.elrorio.util.db.sql.Field;
import com.elrorio.util.db.sql.Order;
import com.elrorio.util.db.sql.Select;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The audit log entries recorded between two dates, oldest first.
 */
class ReportQuery extends TableQuery implements EntrySource {

    private final Date startDate;
    private final Date endDate;
    private final Connection connection;
    private List<FileInfo2> entries;
    private int position;

    public ReportQuery(LogTable table, Date startDate, Date endDate, Connection connection) {
        super(table);
        Assert.notNull(startDate);
        this.startDate = startDate;
        Assert.notNull(endDate);
        this.endDate = endDate;
        Assert.notNull(connection);
        this.connection = connection;
    }

    public FileInfo2 nextEntry() throws MftIoException, IOException {
        load();
        return position < entries.size() ? entries.get(position++) : null;
    }

    public void reset() {
        position = 0;
    }

    public int count() {
        try {
            load();
        } catch (IOException e) {
            return 0;
        }
        return entries.isEmpty() ? 0 : (int) (100L * position / entries.size());
    }

    private void load() throws IOException {
        if (entries != null) {
            return;
        }
        try {
            Select select = new Select(table.getName(), table.getFields(), new TimeRange(),
                    new Order(new Field[] {LogTable.recordTime}, true));
            PreparedStatement statement = select.createStatement(connection);
            try {
                java.sql.ResultSet result = statement.executeQuery();
                List<FileInfo2> list = new ArrayList<FileInfo2>();
                while (result.next()) {
                    list.add(table.mapRow(result));
                }
                entries = list;
            } finally {
                DBTools.close(statement, connection);
            }
        } catch (Exception e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * Selects the rows recorded from the start date to the end date.
     */
    private final class TimeRange implements Criterion {

        public int addTo(PreparedStatement statement, int position) throws SQLException {
            statement.setTimestamp(position++, new Timestamp(startDate.getTime()));
            statement.setTimestamp(position++, new Timestamp(endDate.getTime()));
            return position;
        }

        public String toString() {
            return LogTable.recordTime.getName() + " >= ? AND " + LogTable.recordTime.getName() + " <= ?";
        }
    }
}
