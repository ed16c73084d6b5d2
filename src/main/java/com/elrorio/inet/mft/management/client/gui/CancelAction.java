/*
 * A button driven by a ResourceAction built from the given context and values, with an
 * ActionFocusListener attached to the button itself.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;

import javax.swing.JButton;

public class CancelAction extends JButton {

  public CancelAction(EventContext context, String[] values) {
    super(new ResourceAction(context, values));
    addFocusListener(new ActionFocusListener(this));
  }

}
