/*
 * Event that runs its registered handlers, each treated as a TransferEventHandler6, and then calls
 * assertHandled.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class DispatchEvent extends AbstractHandledEvent {
    public DispatchEvent(ServiceContext context) {
        super(context);
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    public DispatchEvent dispatch() throws HandleException {
        // The handlers run first, so any setHandled call they make is in place before
        // assertHandled checks; a HandleException propagates, and on success this is returned for
        // chaining.
        iterateHandlers();

        assertHandled();

        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((TransferEventHandler6) handler).handle(this);
    }
}
