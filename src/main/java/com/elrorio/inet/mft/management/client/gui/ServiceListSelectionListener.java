/*
 * Keeps the remove actions for the right list of an AccountSelectionPanel in step with that list
 * whenever its selection changes.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ServiceListSelectionListener implements ListSelectionListener {
    final AccountSelectionPanel panel;

    ServiceListSelectionListener(AccountSelectionPanel panel) {
        this.panel = panel;
    }

    /**
     * Remove needs a selection (getSelectedIndex is -1 when there is none), while remove-all only
     * needs a non-empty list. So an unselected list of three items enables remove-all but not
     * remove.
     */
    public void valueChanged(ListSelectionEvent e) {
        boolean enabled = AccountSelectionPanel.getRightList(panel).
            getSelectedIndex() >= 0;
        AccountSelectionPanel.getRightRemoveAction(panel).setEnabled(enabled);
        AccountSelectionPanel.getRightRemoveAllAction(panel).setEnabled(
            AccountSelectionPanel.getRightList(panel).getModel().getSize() > 0);
    }
}
