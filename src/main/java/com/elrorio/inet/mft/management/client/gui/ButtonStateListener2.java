/*
 * Enables the domain panel's edit and remove actions while its table has a selected row, and
 * disables them otherwise, on each selection change.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ButtonStateListener2 implements ListSelectionListener {

  final com.elrorio.inet.mft.management.client.gui.DomainConfigPanel panel;

  ButtonStateListener2(com.elrorio.inet.mft.management.client.gui.DomainConfigPanel domainconfigpanel) {
    panel = domainconfigpanel;
  }

  public void valueChanged(ListSelectionEvent listselectionevent) {
    // getSelectedRow returns -1 when no row is selected, so clearing the selection disables both
    // actions together.
    boolean flag = DomainConfigPanel.getTable(panel).getSelectedRow() != -1;
    DomainConfigPanel.getEditAction(panel).setEnabled(flag);
    DomainConfigPanel.getRemoveAction(panel).setEnabled(flag);
  }
}
