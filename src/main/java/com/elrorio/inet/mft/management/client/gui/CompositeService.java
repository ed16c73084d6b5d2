/*
 * Acts as a ServiceEditor by placing a ServiceEditorSelector inside an AccountPanel and forwarding
 * the editor calls to it. The constructor builds the selector from the given title, labels,
 * service editors and empty-allowed flag, then shows the selector's name and description in the
 * inherited header.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;

public class CompositeService extends AccountPanel implements ServiceEditor {

    public CompositeService(EventContext context, String selectorTitle,
                            String selectorLabel, String defaultLabel, ServiceEditor[] services,
                            boolean allowEmpty) {
        super(context, new ServiceEditorSelector(selectorTitle,
                selectorLabel, defaultLabel, services, allowEmpty));
        // The inherited content field holds the selector handed to super, so this cast and the
        // casts in the methods below rely on that.
        ServiceEditorSelector selector = (ServiceEditorSelector) content;
        header.setText(selector.toString(),
                selector.getDescription());
    }

    public boolean accepts(ServiceDescriptor descriptor) {
        return ((ServiceEditorSelector) content).accepts(descriptor);
    }

    public ServiceDescriptor getServiceDescriptor() {
        return ((ServiceEditorSelector) content).getServiceDescriptor();
    }

    public void setServiceDescriptor(ServiceDescriptor d) {
        ((ServiceEditorSelector) content).setServiceDescriptor(d);
    }

    /**
     * This class binds no listeners itself, so it has nothing of its own to release here.
     */
    public void destroy() {

    }

    public boolean isCorrect() {
        return ((ServiceEditorSelector) content).isCorrect();
    }

    @Override
    public String toString() {
        // Delegates to the selector, so this editor is listed under the selector's name.
        return content.toString();
    }
}
