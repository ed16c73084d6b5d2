/*
 * Adapts a ResourceSelectionPanel to the ResourceEditor interface inside an AccountPanel frame.
 * The constructor hands the selection panel to the superclass as content and fills the header from
 * its string form and description. Each interface method then casts content back to
 * ResourceSelectionPanel and delegates to it, so content must still hold that panel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;

class ResourceDescriptorPanel extends AccountPanel implements ResourceEditor {

  public ResourceDescriptorPanel(EventContext context, boolean useSchedulerForConnections) {
    super(context, new ResourceSelectionPanel(context, useSchedulerForConnections));
    ResourceSelectionPanel rsp = (ResourceSelectionPanel)content;
    header.setText(rsp.toString(), rsp.getDescription());
  }

  public boolean supports(ResourceDescriptor descriptor) {
    return ((ResourceSelectionPanel)content).supports(descriptor);
  }

  public ResourceDescriptor getDescriptor() {
    return ((ResourceSelectionPanel)content).getDescriptor();
  }

  public void setDescriptor(ResourceDescriptor resourceDescriptor) {
    ((ResourceSelectionPanel)content).setDescriptor(resourceDescriptor);
  }

  public boolean isCorrect() {
    return ((ResourceSelectionPanel)content).isCorrect();
  }

  @Override
  public String toString() {
    return content.toString();
  }
}
