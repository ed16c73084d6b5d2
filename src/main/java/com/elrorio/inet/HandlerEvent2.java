/*
 * Event with no data of its own: dispatch runs the inherited iterateHandlers, and accept casts
 * each handler to DataEventHandler3 and calls its onEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class HandlerEvent2 extends AbstractEvent {

    public HandlerEvent2(EventContext context) {
        super(context);
    }

    public void dispatch() {
        this.iterateHandlers();
    }

    protected void accept(EventHandler eventHandler) {
        ((DataEventHandler3) eventHandler).onEvent(this);
    }
}
