/*
 * Wraps another ResourceEditor, which must also be a JPanel, inside an AccountPanel whose header
 * shows the given title and description. Every ResourceEditor call and toString is forwarded to
 * the content panel, cast back to ResourceEditor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;

import javax.swing.JPanel;

public class AccountResourceEditor extends AccountPanel implements ResourceEditor {

  public AccountResourceEditor(EventContext context, String title, String description, ResourceEditor editor) {
    // The cast throws ClassCastException if the editor passed in is not a JPanel.
    super(context, (JPanel)editor);
    header.setText(title, description);
  }

  public boolean supports(ResourceDescriptor descriptor) {
    return ((ResourceEditor) content).supports(descriptor);
  }

  public ResourceDescriptor getDescriptor() {
    return ((ResourceEditor)content).getDescriptor();
  }

  public void setDescriptor(ResourceDescriptor descriptor) {
    ((ResourceEditor)content).setDescriptor(descriptor);
  }

  public boolean isCorrect() {
    return ((ResourceEditor)content).isCorrect();
  }

  @Override
  public String toString() {
    return content.toString();
  }

}
