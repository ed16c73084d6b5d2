/*
 * Re-reads the owner panel's size button on each change event and enables the size spinner only
 * while that button is selected.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ToggleEnabler
    implements ChangeListener {

  final FileLogServicePanel owner;

  ToggleEnabler(FileLogServicePanel owner) {
    super();
    this.owner = owner;
  }

  public void stateChanged(ChangeEvent ev) {
    FileLogServicePanel.getSizeSpinner(owner).setEnabled(FileLogServicePanel.getSizeButton(owner).isSelected());
  }
}
