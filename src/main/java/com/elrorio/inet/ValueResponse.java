/*
 * Event that asks its handlers for a long value. dispatch runs the handlers and asserts that one
 * handled it; setValue stores the value and marks the event handled.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public class ValueResponse extends AbstractHandledEvent {

    private Long value;

    public ValueResponse(final ServiceContext context) {
        super(context);
    }

    public long getValue() {
        // Unboxes the Long field, so reading before any setValue throws NullPointerException.
        return value;
    }

    public void setValue(final long value) {
        this.value = value;
        setHandled();
    }

    public ValueResponse dispatch() {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(final EventHandler handler) {
        ((ValueResponseHandler) handler).handleValue(this);
    }
}
