/*
 * Keeps the edit and delete actions of a DirectoryMonitorPanel2 enabled only while its table has a
 * selected row, using -1 from getSelectedRow to mean no selection.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionEnabledListener implements ListSelectionListener {

    final DirectoryMonitorPanel2 owner;

    SelectionEnabledListener(DirectoryMonitorPanel2 owner) {
        this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent listselectionevent) {
        // Both actions receive the same flag, so they are always enabled or disabled together.
        boolean flag = DirectoryMonitorPanel2.getTable(owner).getSelectedRow() != -1;
        DirectoryMonitorPanel2.getEditAction(owner).setEnabled(flag);
        DirectoryMonitorPanel2.getDeleteAction(owner).setEnabled(flag);
    }
}
