/*
 * Carries a non-null array of IPAccessRule to each registered handler, cast to
 * IpAccessRulesHandler and called through onIpAccessRules. fire walks the handlers, then calls
 * assertHandled, and returns the event for chaining.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class IpAccessRulesEvent extends AbstractEvent {

    private final IPAccessRule[] rules;

    public IpAccessRulesEvent(EventContext context, IPAccessRule[] rules) {
        super(context);
        Assert.notNull(rules);
        // The array reference is stored as given, so changes made by the sender or handlers show
        // through getRules.
        this.rules = rules;
    }

    public IPAccessRule[] getRules() {
        return rules;
    }

    /**
     * Handlers call this to mark the event done, which fire checks after the handlers run.
     */
    @Override
    public void setHandled() {
        super.setHandled();
    }

    public IpAccessRulesEvent fire() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((IpAccessRulesHandler)handler).onIpAccessRules(this);
    }

}
