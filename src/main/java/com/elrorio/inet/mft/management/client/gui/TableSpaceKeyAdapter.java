/*
 * Keyboard shortcut for the triggers table: typing a space while a cell in column 2 is selected
 * flips that row's trigger between enabled and disabled, refreshes the table and keeps the same
 * row selected. It reaches the table and its model through static accessors on
 * DomainTriggersPanel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.Trigger;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class TableSpaceKeyAdapter
extends KeyAdapter { final DomainTriggersPanel table;

    TableSpaceKeyAdapter(DomainTriggersPanel table) {
        this.table = table;
    }

    @Override
    public void keyTyped(KeyEvent e) {
        char keyChar = e.getKeyChar();
        if (keyChar != ' ') return;
        int selectedRow = DomainTriggersPanel.getTriggerTable(this.table).getSelectedRow();
        int selectedColumn = DomainTriggersPanel.getTriggerTable(this.table).getSelectedColumn();
        // -1 means no row is selected; a space typed in any other column is ignored.
        if (selectedRow == -1 || selectedColumn != 2) return;
        Trigger trigger = DomainTriggersPanel.getTriggerModel(this.table).getTrigger(selectedRow);
        trigger.setEnabled(!trigger.isEnabled());
        // fireTableDataChanged makes JTable clear its selection, so the edited row is selected
        // again right after.
        DomainTriggersPanel.getTriggerModel(this.table).fireTableDataChanged();
        DomainTriggersPanel.getTriggerTable(this.table).getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
    }
}
