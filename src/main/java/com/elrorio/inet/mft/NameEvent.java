/*
 * Event that carries a non-null name to NameEventHandler handlers. dispatch runs each handler and
 * then calls assertHandled, so one of them is expected to call the public setHandled first. The
 * event is returned so callers can chain reads.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class NameEvent extends AbstractEvent {

    private final String name;

    public NameEvent( EventContext context, String name ) {
        super( context );
        Assert.notNull( name );
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Public so that handlers can mark the event handled before dispatch checks it.
     */
    public void setHandled() {
        super.setHandled();
    }

    public NameEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept( EventHandler handler ) {
        (( NameEventHandler ) handler).handle( this );
    }
}
