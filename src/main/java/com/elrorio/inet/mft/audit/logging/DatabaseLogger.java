/*
 * Records audit entries in a database reached through a DataSource, and answers queries against
 * that database. publish does not write on the caller's thread: it queues a LogEventTask on the
 * TaskExecutor, which writes the entry later using the static accessors at the bottom of the
 * class. bindEvents registers this object for IndexedRequest, DateRangeEvent and FileEvent. Those
 * events return the most recent entries as text, a report over a date range, or a one-row probe of
 * the database. The constructor starts the executor before binding, and destroy stops it before
 * the base class cleans up.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.DateRangeEvent;
import com.elrorio.inet.mft.DateRangeEventHandler;
import com.elrorio.inet.mft.EntryFormat;
import com.elrorio.inet.mft.EntryFormatter;
import com.elrorio.inet.mft.FileEvent;
import com.elrorio.inet.mft.FileInfo2;
import com.elrorio.inet.mft.FileEventHandler;
import com.elrorio.inet.mft.IndexedEventHandler;
import com.elrorio.inet.mft.IndexedRequest;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.DBTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.task.TaskExecutor;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

public class DatabaseLogger extends AbstractAuditEventLogger implements
        IndexedEventHandler, DateRangeEventHandler, FileEventHandler {

    /**
     * Shared by every instance; used only to turn query rows into text in fillRecentEntries.
     */
    private static final EntryFormat formatter = new EntryFormatter();

    private final DataSource dataSource;
    /**
     * Table state handed to every LogQuery and ReportQuery here and to RecordWriter in
     * LogEventTask.
     */
    private final LogTable state;
    private final TaskExecutor taskExecutor;

    public static int flag = 0;

    private static final String[] strings = new String[]{xorDecode(xorToChars("")), xorDecode(xorToChars("")), xorDecode(xorToChars("")), xorDecode(xorToChars("")), xorDecode(xorToChars(""))};

    public DatabaseLogger(Domain domain, DataSource dataSource, boolean active, TaskExecutor taskExecutor) throws Exception {
        super(domain, active);

        Assert.notNull(dataSource);
        this.dataSource = dataSource;
        this.state = new LogTable();

        Assert.notNull(taskExecutor);
        this.taskExecutor = taskExecutor;
        // Started here so tasks queued by publish can run as soon as events are bound; destroy
        // stops it.
        this.taskExecutor.start();

        logger.log(Level.INFO, strings[4] + eventContext);

        // Binding comes last, after every final field is assigned, so no handler method can be
        // reached with a null dataSource, state or executor.
        bindEvents();
    }

    @Override
    public boolean isStarted() {
        return false;
    }


    @Override
    public void dispose() {

    }

    /**
     * Uses the request's index as the maximum row count. On any failure the warning is logged and
     * the request's name is left unset, and the connection is closed in the finally block either
     * way.
     */
    public void fillRecentEntries(IndexedRequest request) {
        int f_flag = flag;
        Connection connection = null;
        try {
            connection = openConnection();
            FileInfo2[] record = new LogQuery(state).setMaxRows(
                            request.getIndex()).query(connection).getResults();

            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < record.length; i++) {
                // Inserting at position 0 reverses the query order: rows A, B, C come out as the
                // text of C, then B, then A.
                buffer.insert(0, formatter.formatEntry(record[i]));
                if(f_flag!=0){break;}
            }
            request.setName(buffer.toString());
        } catch (Throwable e) {
            logger.log(Level.WARNING, strings[0], e);
        } finally {
            DBTools.close(connection);
        }
    }

    /**
     * The connection opened here is passed to ReportQuery and is not closed in this method, so it
     * stays open for the result set on the event.
     */
    public void handleDateRange(DateRangeEvent request) {
        try {
            request.setResult(new ReportQuery(state, request.getStartDate(),
                    request.getEndDate(), openConnection()));
        } catch (Throwable e) {
            logger.log(Level.WARNING, strings[3], e);
        }
    }

    public void handle(FileEvent event) {
        Connection connection = null;
        try {
            connection = openConnection();
            // A single-row query serves only as a reachability check; its rows are discarded.
            // Success marks the event handled, and any Throwable is stored on the event instead of
            // being thrown.
            new LogQuery(state).setMaxRows(1).query(connection);
            event.setHandled();
        } catch (Throwable e) {
            event.setError(e);
        } finally {
            DBTools.close(connection);
        }
    }

    @Override
    public void destroy() {
        // The executor is stopped before the base class runs its own teardown.
        taskExecutor.stop();

        super.destroy();
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public TaskExecutor getTaskExecutor() {
        return taskExecutor;
    }

    public boolean isEnabled() {
        return logCommands;
    }

    @Override
    public String toString() {
        return strings[1];
    }

    @Override
    protected synchronized void bindEvents() {
        // The base bindings are made first. unbindEvents removes them in reverse order, dropping
        // this class's three bindings before calling super.
        super.bindEvents();

        eventContext.bind(IndexedRequest.class, this);
        eventContext.bind(DateRangeEvent.class, this);
        eventContext.bind(FileEvent.class, this);
    }

    @Override
    protected synchronized void unbindEvents() {
        eventContext.unbind(IndexedRequest.class, this);
        eventContext.unbind(DateRangeEvent.class, this);
        eventContext.unbind(FileEvent.class, this);

        super.unbindEvents();
    }

    @Override
    protected void publish(FileInfo2 event) {
        // Only queues the write, so the caller never waits on the database; failures are reported
        // by LogEventTask.
        taskExecutor.addTask(new LogEventTask(this, event));
    }

    private Connection openConnection() throws SQLException {
        // Synchronizing on the DataSource serializes connection requests from this class across
        // threads, including executor threads calling through connectionOf.
        synchronized (dataSource) {
            try {
                return dataSource.getConnection();
            } catch (SQLException e) {
                // The first failure is logged at FINE only and one retry follows; if the retry
                // also fails, its SQLException propagates to the caller.
                logger.log(Level.FINE, strings[2], e);
            }
            return dataSource.getConnection();
        }
    }

    /**
     * Package-level accessors let LogEventTask reach private state without widening the fields.
     * bindingContextOf returns the same eventContext as eventContextOf.
     */
    static Connection connectionOf(DatabaseLogger databaseLogger) throws SQLException {return databaseLogger.openConnection();}

    static LogTable stateOf(DatabaseLogger databaseLogger) {return databaseLogger.state;}

    static EventContext eventContextOf(DatabaseLogger databaseLogger) {return databaseLogger.eventContext;}

    static Logger loggerOf(DatabaseLogger databaseLogger) {return databaseLogger.logger;}

    static EventContext bindingContextOf(DatabaseLogger databaseLogger) {return databaseLogger.eventContext;}

    private static char[] xorToChars(String str) {
        char[] result = str.toCharArray();
        // A one-character input has that character XORed with 16 before xorDecode runs; longer
        // inputs are left unchanged.
        if (result.length == 1) result[0] ^= 16;
        return result;
    }

    private static String xorDecode(char[] encoded) {
        // Each character is XORed in place with one of five keys chosen by its position mod 5, so
        // position 7 uses the key for 7 % 5 = 2, which is 2. The result is interned.
        for (int i = 0, length = encoded.length; i < length; i++) {
            char c = encoded[i];
            c = (char) (c ^ (i%5 == 0 ? 107 : i%5 == 1 ? 58 : i%5 == 2 ? 2 : i%5 == 3 ? 48 : 16));
            encoded[i] = c;
        }
        return new String(encoded).intern();
    }
}
