package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.FileInfo2;
import com.elrorio.util.Assert;
import com.elrorio.util.DBTools;
import com.elrorio.util.db.sql.Insert;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * Inserts an audit log entry into the log table.
 */
class RecordWriter {

    private final LogTable table;
    private FileInfo2 entry;

    public RecordWriter(LogTable table) {
        Assert.notNull(table);
        this.table = table;
    }

    public RecordWriter setEntry(FileInfo2 entry) {
        Assert.notNull(entry);
        this.entry = entry;
        return this;
    }

    public void write(Connection connection) throws Exception {
        Object[] values = new Object[] {
                table.toRecordIdValue(entry),
                table.toRecordTimeValue(entry),
                table.toRecordUserValue(entry),
                table.toRecordSeqValue(entry),
                table.toRecordActionValue(entry),
                table.toRecordFlagValue(entry),
                table.toRecordSourceValue(entry),
                table.toRecordTargetValue(entry),
                table.toRecordStatusValue(entry),
                table.toRecordDetailValue(entry),
                table.toRecordNoteValue(entry),
                table.toRecordSizeValue(entry),
                table.toRecordCountValue(entry)
        };
        PreparedStatement statement = new Insert(table.getName(), table.getFields(), values).createStatement(connection);
        try {
            statement.executeUpdate();
        } finally {
            DBTools.close(statement);
        }
    }
}
