/*
 * Delivers one non-null Group to handlers and requires, through assertHandled, that one of them
 * call setHandled. accept casts every handler to TransferEventHandler and calls onTransferEvent,
 * so any other handler type fails with ClassCastException.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class GroupEvent extends AbstractEvent {

	
    private final Group group;


    public GroupEvent(EventContext context, Group group) {
        super(context);
        Assert.notNull(group);
        this.group = group;
    }


    public Group getGroup() {
        return group;
    }
    
    public void setHandled() {
    	super.setHandled();
    }

    public GroupEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }


    protected void accept(EventHandler handler) {
        ((TransferEventHandler) handler).onTransferEvent(this);
    }
}
