/*
 * On focus gain, stores the component that lost focus, which may be null, as the previous focus
 * owner in the owner dialog's property panel.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class FocusTracker
    extends FocusAdapter {

  final ActionSelectionDialog owner;

  FocusTracker(ActionSelectionDialog owner) {
    super();
    this.owner = owner;
  }

  public void focusGained(FocusEvent e) {
    Component c = e.getOppositeComponent();
    ActionSelectionDialog.getPropertyPanel(owner).setPreviousFocusOwner(c);
  }
}
