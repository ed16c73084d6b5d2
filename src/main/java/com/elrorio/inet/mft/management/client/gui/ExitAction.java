package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Ends the management client; the shutdown hook (DisposeRunner) then disposes the application.
 */
final class ExitAction extends AbstractAction {

    private final EventContext context;

    public ExitAction(EventContext context) {
        Assert.notNull(context);
        this.context = context;
    }

    public void actionPerformed(ActionEvent event) {
        System.exit(0);
    }
}
