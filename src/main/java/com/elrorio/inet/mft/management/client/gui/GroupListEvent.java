/*
 * Asks handlers for the groups under a name. dispatch runs iterateHandlers and returns this event.
 * A handler answers through setGroups, which stores a non-null array and marks the event handled.
 * Until then getGroups returns null.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class GroupListEvent extends AbstractEvent {

    private final String name;
    private Group groups[];

    public GroupListEvent(EventContext context, String name) {
        super(context);
        Assert.notNull(name);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Group[] getGroups() {
        return groups;
    }

    public void setGroups(Group[] groups) {
        Assert.notNull(groups);
        this.groups = groups;
        setHandled();
    }

    public boolean isHandled() {
        return super.isHandled();
    }

    public GroupListEvent dispatch() {
        iterateHandlers();
        return this;
    }

    /**
     * Casts every handler to GroupListEventHandler, so a handler of another type throws
     * ClassCastException here.
     */
    protected void accept(EventHandler handler) {
        ((GroupListEventHandler) handler).handleGroupList(this);
    }
}
