package com.elrorio.inet.mft.management.client.gui;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Enables the action contexts page's edit and remove actions while a row of its table is selected.
 */
class TableSelectionListener implements ListSelectionListener {

    final ActionContextsPanel panel;
    private final JTable table;

    TableSelectionListener(ActionContextsPanel panel, JTable table) {
        this.panel = panel;
        this.table = table;
    }

    public void valueChanged(ListSelectionEvent e) {
        boolean selected = table.getSelectedRow() != -1;
        ActionContextsPanel.getEditAction(panel).setEnabled(selected);
        ActionContextsPanel.getRemoveAction(panel).setEnabled(selected);
    }
}
