package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Enables the triggers page's copy, edit and remove actions while a trigger is selected, and its run button while
 * the selected trigger is a timer trigger (CurrentTimeEvent).
 */
class ButtonStateListener3 implements ListSelectionListener {

  final DomainTriggersPanel panel;

  ButtonStateListener3(DomainTriggersPanel panel) {
    this.panel = panel;
  }

  public void valueChanged(ListSelectionEvent event) {
    int row = DomainTriggersPanel.getTriggerTable(panel).getSelectedRow();
    boolean flag = row != -1;
    DomainTriggersPanel.getEditAction(panel).setEnabled(flag);
    DomainTriggersPanel.getDuplicateAction(panel).setEnabled(flag);
    DomainTriggersPanel.getRunAction(panel).setEnabled(flag);
    DomainTriggersPanel.getRunButton(panel).setEnabled(flag && DomainTriggersPanel.isCurrentTimeTrigger(panel, row));
  }
}
