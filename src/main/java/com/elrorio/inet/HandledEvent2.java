/*
 * Calls onStatusEvent on each handler, which must be a ResultEventHandler7 or the cast fails.
 * handleAll runs the handlers, then calls assertHandled, and returns this event so calls can
 * chain.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class HandledEvent2 extends AbstractHandledEvent {

    public HandledEvent2(ServiceContext context) {
        super(context);
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    public HandledEvent2 handleAll() throws HandleException {
        iterateHandlers();
        assertHandled();

        return this;
    }

    @Override
    protected void accept(EventHandler h) {
        ((ResultEventHandler7)h).onStatusEvent(this);
    }
}
