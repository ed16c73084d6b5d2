package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;

class ResourceDescriptorPanel extends ServiceWizardPanel implements ResourceDescriptorEditor {

  public ResourceDescriptorPanel(EventContext context, boolean useSchedulerForConnections) {
    super(context, new ResourceSelectionPanel(context, useSchedulerForConnections));
    ResourceSelectionPanel rsp = (ResourceSelectionPanel)content;
    header.setText(rsp.toString(), rsp.getDescription());
  }

  public boolean validate(ResourceDescriptor descriptor) {
    return ((ResourceSelectionPanel)content).accepts(descriptor);
  }

  public ResourceDescriptor getDescriptor() {
    return ((ResourceSelectionPanel)content).getResourceDescriptor();
  }

  public void setDescriptor(ResourceDescriptor resourceDescriptor) {
    ((ResourceSelectionPanel)content).setResourceDescriptor(resourceDescriptor);
  }

  public boolean isCorrect() {
    return ((ResourceSelectionPanel)content).isCorrect();
  }

  @Override
  public String toString() {
    return content.toString();
  }
}
