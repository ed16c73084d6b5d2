/*
 * Ignores the action event itself and passes the stored groups panel to GroupsPanel.copyGroupOf.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to the groups panel.
 */
class HelpListener implements ActionListener {

    final GroupsPanel panel;

    HelpListener(GroupsPanel p) {
        panel = p;
    }

    public void actionPerformed(ActionEvent evt) {
        GroupsPanel.copyGroupOf(panel);
    }

}
