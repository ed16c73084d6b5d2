/*
 * Refreshes a ProfileSelectionPanel's property table when its combo selects an item. The matching
 * deselection event is ignored, so each change of selection triggers a single refresh.
 */
package com.elrorio.inet.mft.management.client.gui.settings;

import com.elrorio.util.Assert;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class SelectedItemListener implements ItemListener {
    private final ProfileSelectionPanel owner;

    public SelectedItemListener(ProfileSelectionPanel profileSelectionPanel) {
        Assert.notNull(profileSelectionPanel);
        owner = profileSelectionPanel;
    }

    public void itemStateChanged(ItemEvent e) {
        if(e.getStateChange() == ItemEvent.SELECTED) {
            ProfileSelectionPanel.refreshSelection(owner);
        }
    }
}
