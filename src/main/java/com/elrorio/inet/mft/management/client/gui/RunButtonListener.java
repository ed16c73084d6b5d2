package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The run button of the triggers page runs the selected trigger now.
 */
class RunButtonListener implements ActionListener {

  final DomainTriggersPanel panel;

  RunButtonListener(DomainTriggersPanel panel) {
    this.panel = panel;
  }

  public void actionPerformed(ActionEvent event) {
    panel.runTrigger();
  }
}
