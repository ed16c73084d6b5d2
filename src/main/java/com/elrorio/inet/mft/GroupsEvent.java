/*
 * Gathers an array of groups from handlers that are cast as NotificationEventHandler2. A handler
 * answers with setGroups, which rejects null and marks the event handled. dispatch throws
 * HandleException through assertHandled if no handler answered.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class GroupsEvent extends AbstractEvent {


    private Group[] groups;


    public GroupsEvent(EventContext context) {
        super(context);
    }


    public Group[] getGroups() {
        return groups;
    }


    public void setGroups(Group[] groups) {
        Assert.notNull(groups);
        this.groups = groups;
        setHandled();
    }


    public GroupsEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }


    /**
     * The cast is unchecked, so handlers registered for this event must implement
     * NotificationEventHandler2.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((NotificationEventHandler2) handler).handle(this);
    }
}
