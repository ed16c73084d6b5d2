/*
 * Forwards every action event it receives to VariablesPanel.selectVariableFor with the panel given
 * at construction, ignoring the event itself.
 */
package com.elrorio.inet.mft.management.client.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionRelay implements ActionListener {

    final VariablesPanel panel;

    ActionRelay(VariablesPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent event) {
        VariablesPanel.selectVariableFor(panel);
    }
}
