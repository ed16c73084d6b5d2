/*
 * Announces one non-null FileInfo2 entry to EntryEventHandler instances. dispatch runs the
 * handlers and returns this, but it never calls assertHandled, so no handler is required to call
 * the public setHandled.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class EntryEvent extends AbstractEvent {
    
	
    private final FileInfo2 entry;


    public EntryEvent(EventContext context, FileInfo2 entry) {
        super(context);
        Assert.notNull(entry);
        this.entry = entry;
    }

    
    public FileInfo2 getEntry() {
        return entry;
    }
    
    public void setHandled() {
    	super.setHandled();
    }

    public EntryEvent dispatch() {
        iterateHandlers();
        return this;
    }


    protected void accept(EventHandler handler) {
        ((EntryEventHandler) handler).handle(this);
    }
}
