package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * Gathers the panels that its handlers give, one from each; handled once one has given a panel.
 */
public final class PanelEvent extends AbstractEvent {

    private final List<JComponent> panels = new ArrayList<JComponent>();

    public PanelEvent(EventContext context) {
        super(context);
    }

    public JComponent[] getPanels() {
        return panels.toArray(new JComponent[panels.size()]);
    }

    public void setPanel(JComponent panel) {
        Assert.notNull(panel);
        panels.add(panel);
    }

    public PanelEvent dispatch() throws HandleException {
        iterateHandlers();
        if (!panels.isEmpty()) {
            setHandled();
        }
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((QuotaEventHandler) handler).handle(this);
    }
}
