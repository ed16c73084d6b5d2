/*
 * Keeps the StringListPanel actions in step with the table selection. Edit and remove need a
 * selected row, move up needs a row below the first, and move down needs a row above the last.
 */
package com.elrorio.inet.mft.management.client.gui.settings;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class RowSelectionListener
  implements ListSelectionListener
{
  final StringListPanel panel;
  
  RowSelectionListener(StringListPanel panel)
  {
    this.panel = panel;
  }
  
  public void valueChanged(ListSelectionEvent e)
  {
    int curRow = StringListPanel.getTable(this.panel).getSelectedRow();
    boolean selected = (curRow != -1 ? 1 : 0) != 0;
    // getSelectedRow returns -1 when no row is selected. With three rows and row 2 selected, move
    // up is enabled and move down is disabled.
    StringListPanel.getMoveUpAction(this.panel).setEnabled(selected & curRow > 0);
    StringListPanel.getMoveDownAction(this.panel).setEnabled(selected & curRow < StringListPanel.getTable(this.panel).getRowCount() - 1);
    StringListPanel.getEditAction(this.panel).setEnabled(selected);
    StringListPanel.getRemoveAction(this.panel).setEnabled(selected);
  }
}
