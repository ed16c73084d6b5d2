package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class GroupUpdatedEvent extends GroupChangeEvent {

    public GroupUpdatedEvent(EventContext context, Group group) {
        super(context, group);
    }

    protected void accept(EventHandler handler) {
        ((DomainEventHandler) handler).handle(this);
    }
}
