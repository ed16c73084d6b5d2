/*
 * Forwards every item state change, whether a selection or a deselection, to the static
 * cipher-change handler of the WebConfigurationPanel it was built with.
 */
package com.elrorio.inet.mft.management.client.gui.settings;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ItemChangeListener implements ItemListener {

    final WebConfigurationPanel owner;

    ItemChangeListener(WebConfigurationPanel webConfigurationPanel) {
        owner = webConfigurationPanel;
    }

    public void itemStateChanged(ItemEvent e) {
        WebConfigurationPanel.handleCipherChange(owner);
    }
}
