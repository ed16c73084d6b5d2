package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Hands the component that had the focus before the properties button of ActionEditorDialog to its action,
 * as FocusTracker does for ActionSelectionDialog.
 */
class PropertyButtonFocusListener
    extends FocusAdapter {

  final ActionEditorDialog owner;

  PropertyButtonFocusListener(ActionEditorDialog owner) {
    super();
    this.owner = owner;
  }

  public void focusGained(FocusEvent e) {
    ActionEditorDialog.getAction(owner).setPreviousFocusOwner(e.getOppositeComponent());
  }
}
