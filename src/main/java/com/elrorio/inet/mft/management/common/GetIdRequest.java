/*
 * Event that asks registered handlers for an id. fire() offers it to each handler through accept,
 * and a handler answers by calling setId before fire checks that the event was handled.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.AbstractHandledEvent;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.util.event.EventHandler;

public class GetIdRequest extends AbstractHandledEvent {

    private Long id;

    public static boolean verbose;

    public GetIdRequest(ConnectionContext context) {
        super(context);
    }

    public long getId() {
        return id;
    }

    /**
     * Storing the value also marks the event handled, which the assertHandled step in fire relies
     * on.
     */
    public void setId(long value) {
        id = new Long(value);
        setHandled();
    }

    public GetIdRequest fire() {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((GetIdRequest$Handler)eventHandler).handle(this);
    }

}
