package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.common.LogUpdatedEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks for the editor of a workflow action class in a trigger of the given event class. A handler (the
 * ClassMappedEventHandler) supplies the editor registered for the action class; without one the generic
 * ActionPropertiesPanel edits the action's properties. Actions of triggers on log updates are not logged
 * (as the trigger service runs them), so their editors get the log property fixed.
 */
public class ActionEditorFactory extends AbstractEvent {

    public interface Handler extends EventHandler {
        void handle(ActionEditorFactory request);
    }

    private final Class eventClass;
    private final Class actionClass;
    private AbstractVerifiablePanel editor;

    public ActionEditorFactory(EventContext context, Class eventClass, Class actionClass) {
        super(context);
        Assert.notNull(eventClass);
        this.eventClass = eventClass;
        Assert.notNull(actionClass);
        this.actionClass = actionClass;
    }

    public Class getEventClass() {
        return eventClass;
    }

    public Class getActionClass() {
        return actionClass;
    }

    /**
     * Whether all properties of the action may be edited: not for actions of triggers on log updates.
     */
    public boolean isEditable() {
        return !LogUpdatedEvent.class.isAssignableFrom(eventClass);
    }

    public AbstractVerifiablePanel getEditor() {
        return editor;
    }

    public void setEditor(AbstractVerifiablePanel editor) {
        Assert.notNull(editor);
        this.editor = editor;
        setHandled();
    }

    public ActionEditorFactory build() {
        iterateHandlers();
        if (!isHandled()) {
            editor = new ActionPropertiesPanel(context, actionClass, isEditable());
        }
        return this;
    }

    /**
     * A new editor for the action class.
     */
    public AbstractVerifiablePanel createEditor() {
        return build().getEditor();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }
}
