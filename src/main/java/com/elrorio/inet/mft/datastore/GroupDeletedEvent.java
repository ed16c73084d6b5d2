package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class GroupDeletedEvent extends AbstractDomainEvent {

    private final Group group;

    public GroupDeletedEvent(EventContext context, Group group) {
        super(context);
        Assert.notNull(group);
        this.group = group;
    }

    public Group getGroup() {
        return group;
    }

    public String getGroupName() {
        return group.getName();
    }

    public EventContext getDomain() {
        return getContext();
    }

    public String getDomainName() {
        return getContext().getName();
    }

    protected void accept(EventHandler handler) {
        ((FileEventHandler) handler).handle(this);
    }
}
