/*
 * Updates an IP access rules panel's delete, duplicate, paste and clear actions each time its
 * table's row selection changes.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class RowSelectionHandler implements ListSelectionListener {
final IPAccessRulesPanel panel;

RowSelectionHandler(IPAccessRulesPanel panel) {
    this.panel = panel;
}

public void valueChanged(ListSelectionEvent evt) {
    final int selIndex = IPAccessRulesPanel.getTable(panel).getSelectedRow();
    final boolean isSelected = selIndex != -1;
    // Delete stays off for the first row and duplicate for the last. With 5 rows, selecting row 0
    // disables delete, and selecting row 4 disables duplicate, since 4 is not below 5 - 1.
    IPAccessRulesPanel.getDeleteAction(panel).setEnabled(isSelected && selIndex > 0);
    IPAccessRulesPanel.getDuplicateAction(panel).setEnabled(isSelected & selIndex < IPAccessRulesPanel.getTable(panel).getRowCount()-1);
    IPAccessRulesPanel.getPasteAction(panel).setEnabled(isSelected);
    IPAccessRulesPanel.getClearAction(panel).setEnabled(isSelected);
}
}
