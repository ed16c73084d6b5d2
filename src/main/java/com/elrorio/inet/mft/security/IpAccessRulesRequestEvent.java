/*
 * Request-style event whose handlers supply a rule array rather than receive one: a handler calls
 * setRules, which stores the non-null array and marks the event handled, and fire then calls
 * assertHandled. Handlers are cast to AccountEventHandler and called through handleAccountEvent.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class IpAccessRulesRequestEvent extends AbstractEvent {

    /**
     * Stays null until a handler calls setRules.
     */
    private IPAccessRule[] rules;

    public IpAccessRulesRequestEvent(EventContext context) {
        super(context);
    }

    public IPAccessRule[] getRules() {
        return rules;
    }

    public void setRules(IPAccessRule[] rules) {
        Assert.notNull(rules);
        this.rules = rules;
        // Marking handled here ties completion to supplying rules, so setRules is the only way
        // this class sets the flag before fire's check.
        setHandled();
    }

    public IpAccessRulesRequestEvent fire() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((AccountEventHandler)handler).handleAccountEvent(this);
    }
}
