package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * A group of the domain was stored or deleted (the group, its name, the domain);
 * the subclasses give the change and the handler.
 */
public abstract class GroupChangeEvent extends AbstractDomainEvent {

    private final Group group;

    protected GroupChangeEvent(EventContext context, Group group) {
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
}
