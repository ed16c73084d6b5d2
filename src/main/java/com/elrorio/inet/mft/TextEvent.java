/*
 * Event that carries non-null text to PathEventHandler handlers. dispatch iterates them and then
 * calls assertHandled, so one handler is expected to call the public setHandled. The event is
 * returned so callers can chain reads.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class TextEvent extends AbstractEvent {

    private final String text;

    public TextEvent( EventContext context, String text ) {
        super( context );
        Assert.notNull( text );
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setHandled() {
        super.setHandled();
    }

    public TextEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept( EventHandler handler ) {
        (( PathEventHandler ) handler).handle( this );
    }
}
