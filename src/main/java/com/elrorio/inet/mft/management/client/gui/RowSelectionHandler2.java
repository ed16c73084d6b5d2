/*
 * Updates the owner panel's actions on every table selection change: move up and down need any
 * selected row, edit needs a row after the first, and delete needs a row before the last.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class RowSelectionHandler2 implements ListSelectionListener {

    final IpAccessRulesPanel owner;

    RowSelectionHandler2(IpAccessRulesPanel owner)
    {
        this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent e)
    {
        int row = IpAccessRulesPanel.getTable(owner).getSelectedRow();
        // A value of -1 means nothing is selected, which disables all four actions.
        boolean flag = row != -1;
        IpAccessRulesPanel.getEditAction(owner).setEnabled(flag && row > 0);
        IpAccessRulesPanel.getDeleteAction(owner).setEnabled(flag & row < IpAccessRulesPanel.getTable(owner).getRowCount() - 1);
        IpAccessRulesPanel.getMoveUpAction(owner).setEnabled(flag);
        IpAccessRulesPanel.getMoveDownAction(owner).setEnabled(flag);
    }
}
