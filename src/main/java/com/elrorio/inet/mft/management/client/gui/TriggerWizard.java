/*
 * Runs a three-step wizard for editing a trigger. The constructor adds a details page, an
 * expression page and an action-contexts page in that order, and loads each one from the given
 * Trigger. The event class picked on the first page sets which properties the later two pages
 * offer. The contexts page gets the supplied property collection only for FileUploadEvent and an
 * empty list for any other class. buildTrigger reads the pages back into a fresh Trigger.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.AbstractWizard;
import com.elrorio.util.reflection.ObjectProperty;

import java.awt.Dimension;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.JComponent;

class TriggerWizard
extends AbstractWizard {
    private static final String titleKey = TriggerWizard.xorDecode(TriggerWizard.toXorChars(""));
    private static final Dimension dialogSize = new Dimension(700, 530);
    /**
     * The event class the later pages were last loaded for, compared in nextItem to detect a
     * change on the first page.
     */
    private Class eventClass;
    private final TriggerPropertiesPage detailsStep;
    private final RefreshTarget expressionStep;
    private final ActionContextsPanel contextsStep;
    /**
     * Kept so nextItem can reload the contexts page when the event class changes.
     */
    private final Collection<ObjectProperty> properties;

    public TriggerWizard(EventContext eventContext, Trigger trigger, Collection<ObjectProperty> collection) {
        super(null, "", eventContext);
        this.properties = collection;
        this.eventClass = trigger.getEventClass();
        this.detailsStep = new TriggerPropertiesPage(this.context);
        this.detailsStep.loadTrigger(trigger);
        this.addStep(this.detailsStep);
        this.expressionStep = new RefreshTarget(this.context, collection);
        this.expressionStep.reloadProperties(this.eventClass);
        this.expressionStep.setExpression(trigger.getExpression());
        this.addStep(this.expressionStep);
        this.contextsStep = new ActionContextsPanel(this.context);
        this.contextsStep.updateProperties(this.eventClass, this.eventClass == FileUploadEvent.class ? collection : new LinkedList());
        this.contextsStep.setActionContexts(trigger.getContexts());
        this.addStep(this.contextsStep);
        // Set only after all three addStep calls, so getTitle sees a step count of 3.
        this.setTitle(this.getTitle());
        this.packed = false;
        this.setSize(dialogSize);
    }

    @Override
    public String getTitle() {
        // currentItem counts from zero, so on the first step the arguments are 1 and 3.
        Object[] titleArgs = new Object[]{this.currentItem + 1, this.steps.size()};
        return new StringResource(this.context, titleKey).toString(titleArgs);
    }

    /**
     * Builds a new Trigger on each call rather than changing the one passed to the constructor.
     * Name, event class, description, error-event flag and enabled flag all come from the details
     * page.
     */
    public Trigger buildTrigger() {
        Trigger trigger = new Trigger();
        trigger.setName(this.detailsStep.getTriggerName());
        trigger.setEventClass(this.detailsStep.getEventClass());
        trigger.setDescription(this.detailsStep.getDescription());
        trigger.setExpression(this.expressionStep.getExpression());
        trigger.setContexts(this.contextsStep.getActionContexts());
        trigger.setAllowErrorEvent(this.detailsStep.isAllowErrorEvent());
        trigger.setEnabled(this.detailsStep.isTriggerEnabled());
        return trigger;
    }

    @Override
    protected void nextItem() {
        // Leaving the first page with a different event class resets the later pages
        if ((JComponent)this.steps.get(this.currentItem) == this.detailsStep && !this.detailsStep.getEventClass().equals(this.eventClass)) {
            // The old expression and contexts are discarded, not carried over. The expression
            // becomes always-true and the context list empty.
            this.eventClass = this.detailsStep.getEventClass();
            this.expressionStep.reloadProperties(this.eventClass);
            this.expressionStep.setAlwaysTrue();
            this.contextsStep.updateProperties(this.eventClass, this.eventClass == FileUploadEvent.class ? this.properties : new LinkedList());
            this.contextsStep.setActionContexts(new ActionContext[]{});
        }
        // Called after the reset, so the next page already reflects the new event class.
        super.nextItem();
    }

    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            // Only one-character strings get this extra XOR with 0x21; longer ones pass through
            // unchanged.
            chars[0] ^= 0x21;
        }
        return chars;
    }

    // Decodes an obfuscated string constant
    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; ++i) {
            char key;
            char ch = chars[i];
            // The key depends on the position modulo 5, so the five keys repeat every five
            // characters; the default branch is never reached.
            switch (i % 5) {
                case 0: {
                    key = '?';
                    break;
                }
                case 1: {
                    key = '^';
                    break;
                }
                case 2: {
                    key = 'R';
                    break;
                }
                case 3: {
                    key = '?';
                    break;
                }
                case 4: {
                    key = '!';
                    break;
                }
                default: {
                    key = '!';
                }
            }
            chars[i] = (char)(ch ^ key);
        }
        // The array is changed in place, and the resulting string is interned.
        return new String(chars).intern();
    }

}
