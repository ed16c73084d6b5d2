package com.elrorio.util.gui.elements;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

/**
 * An action that works in an application event context; its name and description are resource keys.
 */
public abstract class ContextAction extends AbstractAction {
    protected final EventContext context;

    protected ContextAction(EventContext context, String nameKey, String descriptionKey) {
        Assert.notNull(context);
        this.context = context;
        putValue(Action.NAME, new StringResource(context, nameKey).toString());
        putValue(Action.SHORT_DESCRIPTION, new StringResource(context, descriptionKey).toString());
    }

    protected void setAccelerator(int keyCode, int modifiers) {
        putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(keyCode, modifiers));
    }
}
