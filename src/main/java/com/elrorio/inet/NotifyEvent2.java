/*
 * Event carrying a non-null name, an enabled flag and a non-null message. fire walks the handlers
 * through iterateHandlers. Each handler reached is cast to SessionEventHandler5 and given this
 * event, so every one of them must implement that interface.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class NotifyEvent2 extends AbstractEvent {

    private final String name;
    private final boolean enabled;
    private final String message;
    
    public NotifyEvent2(EventContext context, String name, boolean enabled, String message) {
        super(context);
        Assert.notNull(name);
        this.name = name;
        this.enabled = enabled;
        Assert.notNull(message);
        this.message = message;
    }
    public String getName() {
        return name;
    }
    public boolean isEnabled() {
        return enabled;
    }
    public String getMessage() {
        return message;
    }
    public void fire() {
        iterateHandlers();
    }
    @Override
    protected void accept(EventHandler handler) {
        ((SessionEventHandler5)handler).handle(this);
    }
}
