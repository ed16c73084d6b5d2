/*
 * Translates file system activity on each session into domain events. On connection start it binds
 * itself for ten event types. Each callback casts the event's context to ServiceContext and builds
 * the matching domain event from the server, the session connection, the account, the path and the
 * file system. It then hands that event to fireEvent, which copies every attribute of the source
 * event onto the domain event before firing. Change and rename events also carry a target path,
 * and completed transfers carry a size.
 */
package com.elrorio.inet.mft.transport;

import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.UpdateHandler;
import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.DirectoryChangeEvent;
import com.elrorio.inet.mft.transport.events.DirectoryCreateEvent;
import com.elrorio.inet.mft.transport.events.DirectoryDeleteEvent;
import com.elrorio.inet.mft.transport.events.FileDeleteEvent;
import com.elrorio.inet.mft.transport.events.FileDownloadAbortedEvent;
import com.elrorio.inet.mft.transport.events.FileDownloadEvent;
import com.elrorio.inet.mft.transport.events.FileDownloadStartedEvent;
import com.elrorio.inet.mft.transport.events.FileRenameEvent;
import com.elrorio.inet.mft.transport.events.FileUploadAbortedEvent;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.inet.mft.transport.events.FileUploadStartedEvent;
import com.elrorio.inet.vfs.AccountEvent;
import com.elrorio.inet.vfs.AccountEventBase;
import com.elrorio.inet.vfs.AccountEventHandler;
import com.elrorio.inet.vfs.ListEvent;
import com.elrorio.inet.vfs.ListEventHandler;
import com.elrorio.inet.vfs.ReadTask;
import com.elrorio.inet.vfs.ReadTaskHandler;
import com.elrorio.inet.vfs.SizeEvent;
import com.elrorio.inet.vfs.SizeEventHandler;
import com.elrorio.inet.vfs.VfsDeleteEvent;
import com.elrorio.inet.vfs.VfsDeleteHandler;
import com.elrorio.inet.vfs.VfsDirectoryChangeEvent;
import com.elrorio.inet.vfs.VfsDirectoryChangeHandler;
import com.elrorio.inet.vfs.VfsDirectoryCreateEvent;
import com.elrorio.inet.vfs.VfsDirectoryCreateHandler;
import com.elrorio.inet.vfs.VfsDownloadAbortedEvent;
import com.elrorio.inet.vfs.VfsDownloadAbortedHandler;
import com.elrorio.inet.vfs.VfsDownloadStartedEvent;
import com.elrorio.inet.vfs.VfsDownloadStartedHandler;
import com.elrorio.inet.vfs.VfsRenameEvent;
import com.elrorio.inet.vfs.VfsRenameHandler;
import com.elrorio.util.Assert;

/**
 * Fires defined domain events on vfs file system activity.
 */
public class FileSystemEventHandler implements UpdateHandler, VfsDirectoryCreateHandler, VfsDirectoryChangeHandler,  VfsDeleteHandler, VfsRenameHandler, VfsDownloadStartedHandler,
        ReadTaskHandler, VfsDownloadAbortedHandler, ListEventHandler, SizeEventHandler, AccountEventHandler {

    /**
     * Domain passed to every domain event built here.
     */
    private final Domain server;

    public FileSystemEventHandler(Domain server) {
        Assert.notNull(server);
        this.server = server;
    }

    public void handle(ConnectionEvent2 event) {
        ServiceContext context = event.getConnection();

        // One binding per callback below. Directory create, directory change, delete, rename and
        // download start map to their namesakes. ReadTask maps to a finished download, download
        // abort to its namesake, ListEvent to an upload start, SizeEvent to a finished upload and
        // AccountEvent to an upload abort.
        context.bind(VfsDirectoryCreateEvent.class, this);
        context.bind(VfsDirectoryChangeEvent.class, this);
        context.bind(VfsDeleteEvent.class, this);
        context.bind(VfsRenameEvent.class, this);
        context.bind(VfsDownloadStartedEvent.class, this);
        context.bind(ReadTask.class, this);
        context.bind(VfsDownloadAbortedEvent.class, this);
        context.bind(ListEvent.class, this);
        context.bind(SizeEvent.class, this);
        context.bind(AccountEvent.class, this);
    }

    public void onDirectoryCreated(VfsDirectoryCreateEvent event) {
        // The cast throws ClassCastException if the event's context is not a ServiceContext; the
        // same holds for each callback here.
        ServiceContext serviceContext = (ServiceContext)event.getContext();
        DirectoryCreateEvent createEvent = new DirectoryCreateEvent(server, serviceContext.getConnection(),
                event.getAccount(), event.getPath(), event.getFileSystem());
        fireEvent(event, createEvent);

    }

    public void onDirectoryChanged(VfsDirectoryChangeEvent event) {
        ServiceContext serviceContext = (ServiceContext)event.getContext();
        DirectoryChangeEvent changeEvent = new DirectoryChangeEvent(server, serviceContext.getConnection(),
                event.getAccount(), event.getPath(), event.getFileSystem(), event.getTargetPath());
        fireEvent(event, changeEvent);
    }

    public void onDelete(VfsDeleteEvent event) {
        ServiceContext serviceContext = (ServiceContext)event.getContext();
        // One VFS delete event covers both cases. isDirectory chooses between a directory delete
        // and a file delete event, which otherwise take the same arguments.
        if(event.isDirectory()) {
            fireEvent(event , new DirectoryDeleteEvent(server,
                    serviceContext.getConnection(), event.getAccount(), event.getPath(), event.getFileSystem())) ;
        } else {
            fireEvent(event, new FileDeleteEvent(server, serviceContext.getConnection(), event.getAccount(),
                    event.getPath(), event.getFileSystem()));
        }
    }

    public void onFileRenamed(VfsRenameEvent event) {
        ServiceContext serviceContext = (ServiceContext)event.getContext();
        // Carries both the source path and the target path from the VFS event, in that order.
        FileRenameEvent renameEvent = new FileRenameEvent(server, serviceContext.getConnection(), event.getAccount(),
                event.getPath(), event.getFileSystem(), event.getTargetPath());
         fireEvent(event, renameEvent);
    }

    public void onDownloadStarted(VfsDownloadStartedEvent event) {
        ServiceContext serviceContext = (ServiceContext)event.getContext();
        FileDownloadStartedEvent downloadStartedEvent = new FileDownloadStartedEvent(server, serviceContext.getConnection(),
                event.getAccount(), event.getPath(), event.getFileSystem());
        fireEvent(event,  downloadStartedEvent);
    }

    /**
     * A ReadTask is reported as a completed download, and the task's size is passed on to the
     * domain event.
     */
    public void onDownloaded(ReadTask event) {
        ServiceContext serviceContext = (ServiceContext)event.getContext();
        FileDownloadEvent downloadEvent = new FileDownloadEvent(server, serviceContext.getConnection(),
                event.getAccount(), event.getPath(), event.getFileSystem(), event.getSize());
        fireEvent(event, downloadEvent);
    }

    public void onDownloadAborted(VfsDownloadAbortedEvent event) {
        ServiceContext serviceContext = (ServiceContext)event.getContext();
        FileDownloadAbortedEvent aborted = new FileDownloadAbortedEvent(server, serviceContext.getConnection(),
                event.getAccount(), event.getPath(), event.getFileSystem());
        fireEvent(event, aborted);
    }

    /**
     * A ListEvent is reported as the start of an upload, not as a listing.
     */
    public void onUploadStarted(ListEvent event) {
        ServiceContext serviceContext = (ServiceContext)event.getContext();
        FileUploadStartedEvent uploadStarted = new FileUploadStartedEvent(server, serviceContext.getConnection(),
                event.getAccount(), event.getPath(), event.getFileSystem());
        fireEvent(event, uploadStarted);
    }

    /**
     * A SizeEvent is reported as a completed upload that carries the event's size.
     */
    public void onUploaded(SizeEvent event) {
        ServiceContext serviceContext = (ServiceContext)event.getContext();
        FileUploadEvent uploadEvent = new FileUploadEvent(server, serviceContext.getConnection(),
                event.getAccount(), event.getPath(), event.getFileSystem(), event.getSize());
        fireEvent(event, uploadEvent);
    }

    /**
     * An AccountEvent is reported as an aborted upload.
     */
    public void onUploadAborted(AccountEvent event) {
        ServiceContext serviceContext = (ServiceContext)event.getContext();
        FileUploadAbortedEvent uploadAborted = new FileUploadAbortedEvent(server, serviceContext.getConnection(),
                event.getAccount(), event.getPath(), event.getFileSystem());
        fireEvent(event, uploadAborted);
    }


    /**
     * Attributes are copied before fire so handlers of the domain event can read them.
     */
    private void fireEvent(AccountEventBase eventBase, AbstractDomainEvent eventBase2){
        copyAttributes(eventBase, eventBase2);
        eventBase2.fire();
    }

    /**
     * Copies each attribute by name with its value unchanged; if the source event has no attribute
     * names, nothing is copied.
     */
    private void copyAttributes(AccountEventBase baseEvent, AbstractDomainEvent targetEvent) {
        for (String key : baseEvent.getAttributeNames()) {
            targetEvent.setAttribute(key, baseEvent.getAttribute(key));
        }
    }
}
