/*
 * A domain event that describes an action which failed under a trigger. Its getters read the
 * trigger name, the action's class name and the result message from the action at call time.
 * fire() passes the event to each handler through accept, which casts the handler to
 * TriggerErrorHandler, so any other handler type fails with a ClassCastException.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class TriggerErrorEvent extends AbstractDomainEvent {

    private final Action2 action;

    public TriggerErrorEvent(EventContext domain, Action2 action) {
        super(domain);
        Assert.notNull(action);
        this.action = action;
    }

    public String getTriggerName() {
        return action.getTriggerName();
    }

    public String getActionClass() {
        return action.getClass().getName();
    }

    public String getActionMessage() {
        return action.getResultMessage();
    }

    @Override
    public void fire() {
        iterateHandlers();
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((TriggerErrorHandler) eventHandler).handle(this);
    }
}
