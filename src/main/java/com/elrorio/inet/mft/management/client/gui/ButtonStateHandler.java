/*
 * Keeps a groups panel's edit, help, remove and copy buttons enabled only while its table has a
 * selected row, re-checking the selection on every list selection change.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ButtonStateHandler implements ListSelectionListener {
final GroupsPanel panel;

ButtonStateHandler(GroupsPanel panel) {
    this.panel = panel;
}

public void valueChanged(ListSelectionEvent evt) {
    // getSelectedRow returns -1 when no row is selected, so clearing the selection turns all four
    // buttons off together.
    final boolean isSelected = GroupsPanel.getTable(panel).getSelectedRow() != -1;
    GroupsPanel.getEditButton(panel).setEnabled(isSelected);
    GroupsPanel.getHelpButton(panel).setEnabled(isSelected);
    GroupsPanel.getRemoveButton(panel).setEnabled(isSelected);
    GroupsPanel.getCopyButton(panel).setEnabled(isSelected);
}
}
