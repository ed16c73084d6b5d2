package com.elrorio.inet.mft.management.client.gui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.inet.mft.common.LogUpdatedEvent;
import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.inet.mft.workflow.actions.PGPDecryptFileAction;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;

import org.junit.Before;
import org.junit.Test;

/**
 * The trigger dialogs get the editor registered for an action class, told whether the action's properties may all
 * be edited: not for triggers on log updates, whose actions the trigger service does not log.
 */
public class ActionEditorFactoryTest {

    private EventContext context;

    @Before
    public void setUp() {
        System.setProperty("java.awt.headless", "true");
        context = new CommonEventContext();
        new ClassMappedEventHandler(context).register(PGPDecryptFileAction.class, RecordingEditor.class);
    }

    @Test
    public void registeredEditorIsCreatedForTheActionClass() {
        AbstractVerifiablePanel editor = new ActionTypeInfo(context, CurrentTimeEvent.class, PGPDecryptFileAction.class)
                .getEditorProvider().createEditor();
        assertTrue(editor instanceof RecordingEditor);
        assertSame(context, editor.getContext());
        assertTrue(((RecordingEditor) editor).isEditable());
    }

    @Test
    public void actionsOfLogUpdateTriggersAreNotFullyEditable() {
        AbstractVerifiablePanel editor = new ActionEditorFactory(context, LogUpdatedEvent.class, PGPDecryptFileAction.class)
                .build().getEditor();
        assertFalse(((RecordingEditor) editor).isEditable());
    }

    public static final class RecordingEditor extends AbstractVerifiablePanel {
        public RecordingEditor(EventContext context, boolean editable) {
            super(context, editable);
        }

        boolean isEditable() {
            return editable;
        }

        public ActionContext getActionContext() {
            return null;
        }

        public void setActionContext(ActionContext context) {
        }

        public void reset() {
        }

        public void load() {
        }

        public boolean isCorrect() {
            return true;
        }
    }
}
