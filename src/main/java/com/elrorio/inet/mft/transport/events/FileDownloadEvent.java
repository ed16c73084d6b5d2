/*
 * Event for a download. It adds the number of bytes transferred to the base account, file and
 * success data. accept casts the handler to the nested Handler and calls its handle overload, so
 * handlers of another type fail with ClassCastException.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VfsFile;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class FileDownloadEvent extends AbstractFileSystemEvent {

    /**
     * The byte count is stored as given, and no range is checked here.
     */
    private final long bytes;

    public FileDownloadEvent(
            EventContext context,
            Connection connection,
            Account account,
            VfsFile file,
            boolean success,
            long bytes
    ) {
        super(context, connection, account, file, success);
        this.bytes = bytes;
    }

    public long getBytes() {
        return bytes;
    }

    /**
     * Double dispatch to FileDownloadEvent.Handler.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }


    public interface Handler extends EventHandler {
        void handle(FileDownloadEvent event);
    }

}
