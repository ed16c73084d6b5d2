package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import javax.swing.JComponent;

public final class PanelEvent extends AbstractEvent {

    private JComponent panel;

    public PanelEvent(EventContext context) {
        super(context);
    }

    public JComponent getPanel() {
        return panel;
    }

    public void setPanel(JComponent panel) {
        Assert.notNull(panel);
        this.panel = panel;
        setHandled();
    }

    public PanelEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((QuotaEventHandler) handler).handle(this);
    }
}
