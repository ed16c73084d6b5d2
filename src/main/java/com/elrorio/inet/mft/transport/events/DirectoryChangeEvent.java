/*
 * Event for a change of working directory. It carries the source file from the base class plus a
 * destination file. getPath and getNewPath append a separator to the raw virtual paths of source
 * and destination, without the normalization that getCurrentDir applies. getNewLocalPath gives the
 * destination's real path or "" when it is not local. Dispatch casts the handler to the nested
 * Handler.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualPathUtils;
import com.elrorio.inet.vfs.VfsFile;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class DirectoryChangeEvent extends AbstractFileSystemEvent {

    private final VfsFile destination;

    public DirectoryChangeEvent(
            EventContext context,
            Connection connection,
            Account account,
            VfsFile file,
            boolean success,
            VfsFile destination
    ) {
        super(context, connection, account, file, success);
        this.destination = destination;
    }

    public String getPath() {
        // For a path "/in" this returns "/in" followed by the separator.
        return file.getPath() + VirtualPathUtils.separator();
    }

    public String getNewPath() {
        // The destination must be non-null, because it is dereferenced without a check.
        return destination.getPath() + VirtualPathUtils.separator();
    }

    public String getNewLocalPath() {
        return localPath(destination);
    }

    @Override
    public boolean isSuccess() {
        // Returns the same flag as the inherited method.
        return success;
    }

    /**
     * The cast requires registered handlers to implement this event's Handler interface.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }


    public interface Handler extends EventHandler {
        void handle(DirectoryChangeEvent event);
    }

}
