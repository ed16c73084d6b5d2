/*
 * Event for one path listed by DirectorySnapshot.deletedPaths, fired when the monitor tracks
 * deletions. getAbsolutePath does not need the file to exist, so getFile still works after the
 * deletion. accept casts the handler to DirectoryMonitorFileDeletedEventHandler.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.io.File;

public class DirectoryMonitorFileDeletedEvent extends AbstractDirectoryMonitorEvent {
    private final File file;

    public DirectoryMonitorFileDeletedEvent(EventContext context, DirectoryMonitor monitor, File file) {
        super(context, monitor);

        Assert.notNull(file);
        this.file = file;
    }

    public String getName() {
        return file.getName();
    }

    public String getFile() {
        return file.getAbsolutePath();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((DirectoryMonitorFileDeletedEventHandler) handler).handle(this);
    }
}
