package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Shows the about box: the licence and network-interface information of the server (OkDialog).
 */
final class AboutAction extends AbstractAction {

    private final EventContext context;

    public AboutAction(MainWindow window) {
        Assert.notNull(window);
        this.context = window.getEventContext();
    }

    public void actionPerformed(ActionEvent event) {
        OkDialog dialog = new OkDialog(context);
        dialog.setVisible(true);
        dialog.dispose();
    }
}
