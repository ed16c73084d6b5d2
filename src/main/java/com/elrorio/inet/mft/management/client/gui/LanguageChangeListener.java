package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Shows the texts of the language selected in WebDavPanel's language combo box.
 */
class LanguageChangeListener implements ItemListener {
    final WebDavPanel panel;

    LanguageChangeListener(WebDavPanel panel) {
        this.panel = panel;
    }

    public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            WebDavPanel.refreshProfileOf(panel);
        }
    }
}
