/*
 * Carries a domain to listeners, one of which must supply a directory File through setFile, which
 * also marks the event handled. The dispatch method runs every handler and then fails with a
 * HandleException if no file was set.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import java.io.File;

public class ServiceFileEvent extends AbstractEvent {

    private final com.elrorio.inet.mft.common.Domain descriptor;
    private File file;

    public ServiceFileEvent(EventContext context, com.elrorio.inet.mft.common.Domain descriptor) {
        super(context);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public com.elrorio.inet.mft.common.Domain getDescriptor() {
        return descriptor;
    }

    public File getFile() {
        return file;
    }

    /**
     * A null file is rejected, so a handled event always carries a file.
     */
    public void setFile(File file) {
        Assert.notNull(file);
        this.file = file;
        setHandled();
    }

    /**
     * Returns itself so a caller can dispatch and read getFile in one expression.
     */
    public ServiceFileEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * Every bound handler must be a DomainEventListener, or this cast fails.
     */
    protected void accept(EventHandler handler) {
        ((DomainEventListener) handler).handleDomainDirectoryRequest(this);
    }

}
