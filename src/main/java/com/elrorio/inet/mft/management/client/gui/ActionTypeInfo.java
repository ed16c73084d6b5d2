package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * A workflow action class offered in a trigger of an event class (ActionSelectionDialog): gives the provider of
 * its editor.
 */
final class ActionTypeInfo {

    private final EventContext context;
    private final Class eventClass;
    private final Class actionClass;

    public ActionTypeInfo(EventContext context, Class eventClass, Class actionClass) {
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(eventClass);
        this.eventClass = eventClass;
        Assert.notNull(actionClass);
        this.actionClass = actionClass;
    }

    public Class getActionClass() {
        return actionClass;
    }

    public ActionEditorFactory getEditorProvider() {
        return new ActionEditorFactory(context, eventClass, actionClass);
    }
}
