package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;

/**
 * A double click on a trigger of the triggers page edits it.
 */
class TriggerTableMouseListener extends MouseAdapter {

  final DomainTriggersPanel panel;

  TriggerTableMouseListener(DomainTriggersPanel panel) {
    this.panel = panel;
  }

  @Override
  public void mouseClicked(MouseEvent e) {
    if (e.getClickCount() != 2 || DomainTriggersPanel.getTriggerTable(panel).getSelectedRow() == -1) {
      return;
    }
    Action edit = DomainTriggersPanel.getDuplicateAction(panel);
    if (edit.isEnabled()) {
      edit.actionPerformed(new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, null));
    }
  }
}
