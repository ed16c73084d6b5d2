/*
 * Event for an aborted upload, carrying the base class's account, file and success flag. accept
 * casts the handler to the nested Handler and calls its handle overload, so handlers of any other
 * type fail with ClassCastException.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VfsFile;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class FileUploadAbortedEvent extends AbstractFileSystemEvent {

    public FileUploadAbortedEvent(
            EventContext context,
            Connection connection,
            Account account,
            VfsFile file,
            boolean success
    ) {
        super(context, connection, account, file, success);
    }

    /**
     * Double dispatch to FileUploadAbortedEvent.Handler.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }


    public interface Handler extends EventHandler {
        void handle(FileUploadAbortedEvent event);
    }

}
