package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

/**
 * The "revert" button of a domain's log services page: shows the log settings last applied again.
 */
class StopAction extends ContextAction {
    private static final String name = "";
    private static final String description = "";

    private final DomainLogServicesPanel panel;

    public StopAction(EventContext context, DomainLogServicesPanel panel) {
        super(context, name, description);
        Assert.notNull(panel);
        this.panel = panel;
    }

    @Override public void actionPerformed(ActionEvent event) {
        panel.rollback();
    }
}
