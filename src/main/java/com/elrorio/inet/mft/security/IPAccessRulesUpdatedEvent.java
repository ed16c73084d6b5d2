/*
 * Announces the rule list after a change, holding the non-null array it was given and passing the
 * event to IPAccessRulesUpdatedHandler instances. getRules returns that same array, not a copy.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class IPAccessRulesUpdatedEvent extends AbstractDomainEvent {

    private final IPAccessRule[] rules;

    public IPAccessRulesUpdatedEvent(EventContext context, IPAccessRule[] rules) {
        super(context);
        Assert.notNull(rules);
        this.rules = rules;
    }

    public IPAccessRule[] getRules() {
        return rules;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((IPAccessRulesUpdatedHandler) handler).handle(this);
    }
}
