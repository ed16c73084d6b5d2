package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientSettingsRequest;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.ObjectProperty;
import com.elrorio.util.workflow.ConstantExpression;

import java.util.Arrays;
import java.util.Collection;

/**
 * The trigger wizard for a new trigger (DeleteTriggerAction, the add button of the triggers page): it starts with
 * the first event class in the order the wizard lists them and a condition that always holds.
 */
final class TriggerSelectionDialog extends TriggerWizard {

    public TriggerSelectionDialog(EventContext context, Collection<ObjectProperty> properties) {
        super(context, createTrigger(context), properties);
    }

    public Trigger getTrigger() {
        return buildTrigger();
    }

    private static Trigger createTrigger(EventContext context) {
        Class[] classes = new ClientSettingsRequest(context).fire().getEventClasses();
        Arrays.sort(classes, new ActionClassComparator(context));
        Trigger trigger = new Trigger();
        if (classes.length > 0) {
            trigger.setEventClass(classes[0]);
        }
        trigger.setExpression(new ConstantExpression(Boolean.TRUE));
        return trigger;
    }
}
