/*
 * Event for renaming a file. The base class's file is the old name, and newFile is the target.
 * accept casts the handler to the nested Handler and calls its handle overload, so other handler
 * types fail with ClassCastException.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VfsFile;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class FileRenameEvent extends AbstractFileSystemEvent {

    private final VfsFile newFile;

    public FileRenameEvent(
            EventContext context,
            Connection connection,
            Account account,
            VfsFile file,
            boolean success,
            VfsFile newFile
    ) {
        super(context, connection, account, file, success);
        this.newFile = newFile;
    }

    public String getNewName() {
        // The new file must be non-null, because it is dereferenced without a check.
        return newFile.getName();
    }

    public VfsFile getNewFile() {
        return newFile;
    }

    /**
     * Double dispatch to FileRenameEvent.Handler.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }


    public interface Handler extends EventHandler {
        void handle(FileRenameEvent event);
    }

}
