package com.elrorio.inet.mft.common;

import com.elrorio.inet.mft.workflow.Action2;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class ActionExecutedEvent extends AbstractDomainEvent {

    private final Action2 action;

    public ActionExecutedEvent(EventContext context, Action2 action) {
        super(context);
        Assert.notNull(action);
        this.action = action;
    }

    public Action2 getAction() {
        return action;
    }

    public String getTriggerName() {
        return action.getTriggerName();
    }

    public String getActionClass() {
        return action.getClass().getName();
    }

    public String getMessage() {
        return action.getResultMessage();
    }

    public boolean isSuccess() {
        return action.isSuccess();
    }

    protected void accept(EventHandler handler) {
        ((ActivityListener) handler).handleActionExecuted(this);
    }
}
