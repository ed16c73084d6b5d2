/*
 * Wraps a ServiceEditor panel in an AccountPanel whose header shows a title and a help link. It
 * forwards every ServiceEditor call except destroy to that panel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;

import javax.swing.JPanel;

public class ServiceDescriptorPanelWrapper extends AccountPanel
    implements ServiceEditor {

    public ServiceDescriptorPanelWrapper(EventContext context, String title, String helpUrl, ServiceEditor content) {
        // The editor is passed on as a JPanel, so it must be both a JPanel and a ServiceEditor or
        // this cast throws ClassCastException.
        super(context, (JPanel) content);
        header.setText(title, helpUrl);
    }

    public boolean accepts(ServiceDescriptor serviceDescriptor) {
        return ((ServiceEditor)content).accepts(serviceDescriptor);
    }

    public ServiceDescriptor getServiceDescriptor() {
        return ((ServiceEditor)content).getServiceDescriptor();
    }

    public void setServiceDescriptor(ServiceDescriptor config) {
        ((ServiceEditor)content).setServiceDescriptor(config);
    }

    /**
     * Does nothing and does not forward the call to the wrapped editor.
     */
    public void destroy() {
    }

    public boolean isCorrect() {
        return ((ServiceEditor)content).isCorrect();
    }

    @Override
    public String toString() {
        // Returns the wrapped panel's own text instead of the wrapper's.
        return content.toString();
    }
}
