package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;

/**
 * Supplies panels and info for SFTP service descriptors.
 */
public class ServicePanelFactory implements ActionEventHandler,
    ResourceHandler, DescriptorTypeListener {

    private final EventContext context;

    public ServicePanelFactory(EventContext context) {
        Assert.notNull(context);

        this.context = context;

        this.context.bind(ServiceEvent.class, this);
        this.context.bind(ClientFlags.class, this);
        this.context.bind(DescriptorBuilder.class, this);
    }

    public void handle(ServiceEvent e) {
        ServiceDescriptor serviceDescriptor = e.getDescriptor();

        if (serviceDescriptor instanceof SftpServiceDescriptor) {
            e.setResult(new SftpServicePanel(context,
                getServiceAliases(), (SftpServiceDescriptor)serviceDescriptor));
        }
    }

    public void onResource(ClientFlags resource) {
        ServiceDescriptor service = resource.getDescriptor();

        if (service instanceof SftpServiceDescriptor) {
            resource.setInfo(new SftpServiceInfo((SftpServiceDescriptor) service));
        }
    }

    public void handle(DescriptorBuilder descriptorBuilder) {
        Class descriptorClass = descriptorBuilder.getDescriptorClass();
        if (TransportServiceDescriptor.class.equals(descriptorClass)) {
            descriptorBuilder.setResult(new SftpServicePanel(context,
                getServiceAliases()));
        }
    }

    private String[] getServiceAliases() {
        try {
            return KeystoreManager.load(context).
                getKeyPairMap().getAliases();
        } catch (Throwable t) {
            new ErrorEvent(context, t, true).fire();
        }
        return new String[0];
    }
}
