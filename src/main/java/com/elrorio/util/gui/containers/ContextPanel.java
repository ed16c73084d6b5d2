package com.elrorio.util.gui.containers;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import javax.swing.JPanel;

/**
 * A panel that works in an application event context.
 */
public class ContextPanel extends JPanel {
    protected final EventContext context;

    public ContextPanel(EventContext context) {
        Assert.notNull(context);
        this.context = context;
    }

    public EventContext getContext() {
        return context;
    }

    /**
     * The text the status line shows while the panel is showing; none by default.
     */
    public String getInfo() {
        return null;
    }
}
