/*
 * Calls AccountEditPanel.updateRestrictDir for its owner each time an item becomes selected.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ToggleStateListener
implements ItemListener {
    final AccountEditPanel owner;

    ToggleStateListener(AccountEditPanel owner) {
        this.owner = owner;
    }

    public void itemStateChanged(ItemEvent e) {
        // 1 is ItemEvent.SELECTED, so deselection events are ignored.
        if (e.getStateChange() != 1) return;
        AccountEditPanel.updateRestrictDir(this.owner);
    }
}
