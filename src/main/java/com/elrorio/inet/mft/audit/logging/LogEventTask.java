/*
 * Performs one queued database write of a single audit entry for a DatabaseLogger. It opens a
 * connection through the owner, writes the entry with a RecordWriter bound to the owner's table
 * state, and then fires LogUpdatedEvent. Any failure is logged as a warning and reported by
 * dispatching ItemEvent2 with the same entry. The connection is closed in every case.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.FileInfo2;
import com.elrorio.inet.mft.ItemEvent2;
import com.elrorio.inet.mft.common.LogUpdatedEvent;
import com.elrorio.util.DBTools;
import com.elrorio.util.task.AbstractTask;

import java.sql.Connection;
import java.util.logging.Level;

final class LogEventTask extends AbstractTask {

    final DatabaseLogger owner;
    private final FileInfo2 event;

    private static final String message = decrypt(toKeyedChars(""));

    public LogEventTask(DatabaseLogger owner, FileInfo2 event) {
        this.owner = owner;
        this.event = event;
    }

    @Override
    protected void execute() throws Exception {
        Connection connection = null;
        try {
            connection = DatabaseLogger.connectionOf(owner);
            new RecordWriter(DatabaseLogger.stateOf(owner)).setEntry(event).write(connection);

            // Fired only after write returns, so listeners are told about entries that reached the
            // database.
            new LogUpdatedEvent(DatabaseLogger.eventContextOf(owner), event).fire();
        } catch (Throwable e) {
            DatabaseLogger.loggerOf(owner).log(Level.WARNING, message, e);
            // The failed entry is handed back through the owner's event context rather than
            // rethrown, so the task itself ends normally.
            new ItemEvent2(DatabaseLogger.bindingContextOf(owner), event).dispatch();
        } finally {
            DBTools.close(connection);
        }
    }


    private static char[] toKeyedChars(String str) {
        char[] result = str.toCharArray();
        // A one-character input has that character XORed with 36 before decrypt runs.
        if (result.length == 1) result[0] ^= 36;
        return result;
    }

    private static String decrypt(char[] encrypted) {
        // XORs each character in place with a key chosen by position mod 5, then interns the
        // result.
        for (int i = 0, length = encrypted.length; i < length; i++) {
            char c = encrypted[i];
            c = (char) (c ^ (i%5 == 0 ? 1 : i%5 == 1 ? 42 : i%5 == 2 ? 100 : i%5 == 3 ? 87 : 36));
            encrypted[i] = c;
        }
        return new String(encrypted).intern();
    }
}
