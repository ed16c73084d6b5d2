package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Fired in a connection's context when the peer's SSH identification has been read.
 */
public class CommandResultEvent extends ContextEvent2 {

    private final VersionedName command;

    public CommandResultEvent(ServiceContext context, VersionedName command) {
        super(context);
        Assert.notNull(command);
        this.command = command;
    }

    public ServiceContext getServiceContext() {
        return (ServiceContext) getContext();
    }

    public VersionedName getCommand() {
        return command;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((CommandResultHandler) handler).onResult(this);
    }
}
