package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;

import javax.swing.JPanel;

public class ServiceDescriptorPanelWrapper extends AccountPanel
    implements ServiceDescriptorPanel {

    public ServiceDescriptorPanelWrapper(EventContext context, String title, String helpUrl, ServiceDescriptorPanel content) {
        super(context, (JPanel) content);
        header.addLabel(title, helpUrl);
    }

    public boolean accepts(ServiceDescriptor serviceDescriptor) {
        return ((ServiceDescriptorPanel)content).accepts(serviceDescriptor);
    }

    public ServiceDescriptor getServiceDescriptor() {
        return ((ServiceDescriptorPanel)content).getServiceDescriptor();
    }

    public void setServiceDescriptor(ServiceDescriptor config) {
        ((ServiceDescriptorPanel)content).setServiceDescriptor(config);
    }

    public void destroy() {
    }

    public boolean isCorrect() {
        return ((ServiceDescriptorPanel)content).isCorrect();
    }

    @Override
    public String toString() {
        return content.toString();
    }
}
