/*
 * Carries a non-null key and value to handlers, each cast to BlockedTaskHandler and called through
 * handleTask. fire iterates the handlers, then calls assertHandled, and returns the event; a
 * handler marks it done through setHandled.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class KeyValueEvent extends AbstractEvent {

    private final String key;

    private final String value;

    public KeyValueEvent(EventContext context, String key, String value) {
        super(context);
        // Each argument is checked before it is stored, so a null key fails before the value is
        // looked at.
        Assert.notNull(key);
        this.key = key;
        Assert.notNull(value);
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    public KeyValueEvent fire() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((BlockedTaskHandler)handler).handleTask(this);
    }

}
