/*
 * Keeps two actions of an AccountSelectionPanel in step with its left list on every selection
 * change, reading the list, actions and model through the panel's static accessors.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ButtonStateListener implements ListSelectionListener {

    final AccountSelectionPanel owner;

    ButtonStateListener(AccountSelectionPanel owner) {
        this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent event) {
        boolean selectedListItem = AccountSelectionPanel.getLeftList(owner).getSelectedIndex() >= 0;
        // getSelectedIndex returns -1 when nothing is selected, so the add action is enabled only
        // while an item is selected.
        AccountSelectionPanel.getLeftAddAction(owner).setEnabled(selectedListItem);
        // Add-all depends only on the list having entries, not on the selection.
        AccountSelectionPanel.getLeftAddAllAction(owner)
                .setEnabled(AccountSelectionPanel.getLeftList(owner).getModel().getSize() > 0);
    }
}
