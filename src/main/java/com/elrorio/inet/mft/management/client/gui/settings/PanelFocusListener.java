/*
 * Passes each focus-gained event, together with its VariablesPanel, to
 * VariablesPanel.handleFocusFor.
 */
package com.elrorio.inet.mft.management.client.gui.settings;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class PanelFocusListener
  extends FocusAdapter
{
  final VariablesPanel panel;
  
  PanelFocusListener(VariablesPanel panel)
  {
    this.panel = panel;
  }
  
  @Override
  public void focusGained(FocusEvent event)
  {
    VariablesPanel.handleFocusFor(this.panel, event);
  }
}
