package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Checking the domain administrator box of the account dialog fills the restricted directory if it is empty.
 */
class DomainAdminItemListener implements ItemListener {
    final AccountEditPanel2 owner;

    DomainAdminItemListener(AccountEditPanel2 owner) {
        this.owner = owner;
    }

    public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            AccountEditPanel2.fillRestrictDirIfEmpty(owner);
        }
    }
}
