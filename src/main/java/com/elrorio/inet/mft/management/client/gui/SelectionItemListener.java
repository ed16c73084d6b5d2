/*
 * Reacts only when an item becomes selected, then calls
 * AccountManagerPresenter.fillRestrictDirFrom with the owning presenter; deselection events are
 * ignored.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class SelectionItemListener implements ItemListener {
    final AccountManagerPresenter owner;

    SelectionItemListener(AccountManagerPresenter owner) {
        this.owner = owner;
    }

    public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            AccountManagerPresenter.fillRestrictDirFrom(owner);
        }
    }
}
