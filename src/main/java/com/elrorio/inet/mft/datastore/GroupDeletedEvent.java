package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class GroupDeletedEvent extends GroupChangeEvent {

    public GroupDeletedEvent(EventContext context, Group group) {
        super(context, group);
    }

    protected void accept(EventHandler handler) {
        ((FileEventHandler) handler).handle(this);
    }
}
