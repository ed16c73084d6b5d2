package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.TriggerErrorEvent;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;

/**
 * On a change of the event class in TriggerPropertiesPage: a trigger on trigger errors may not raise trigger errors
 * itself (that would run it again on its own failures), so its "allow error event" box is cleared and disabled.
 */
class TriggerTypeListener implements ItemListener {

  final TriggerPropertiesPage page;

  TriggerTypeListener(TriggerPropertiesPage page, Object unused) {
    this.page = page;
  }

  public void itemStateChanged(ItemEvent event) {
    if (event.getStateChange() != ItemEvent.SELECTED) {
      return;
    }
    boolean errorTrigger = TriggerErrorEvent.class.equals(TriggerPropertiesPage.getEventClassCombo(page).getSelectedItem());
    JCheckBox box = TriggerPropertiesPage.getAllowErrorEventBox(page);
    if (errorTrigger) {
      box.setSelected(false);
    }
    box.setEnabled(!errorTrigger);
  }
}
