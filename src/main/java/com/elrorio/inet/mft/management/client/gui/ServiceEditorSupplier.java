package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Supplies the editor of one kind of service descriptor: for a ServiceEvent whose descriptor is of that class, and
 * for a DescriptorBuilder of a new service of the given kind (authentication, log, data store).
 */
public abstract class ServiceEditorSupplier implements ActionEventHandler, DescriptorTypeListener
{
    protected final EventContext context;
    private final Class serviceKind;
    private final Class descriptorClass;

    protected ServiceEditorSupplier(EventContext context, Class serviceKind, Class descriptorClass)
    {
        Assert.notNull(context);
        this.context = context;
        this.serviceKind = serviceKind;
        this.descriptorClass = descriptorClass;
        this.context.bind(ServiceEvent.class, this);
        this.context.bind(DescriptorBuilder.class, this);
    }

    /** The editor of the given descriptor (of this supplier's class). */
    protected abstract ServiceEditor createEditor(String name, ServiceDescriptor descriptor);

    /** The editor of a new service. */
    protected abstract ServiceEditor createEditor(String name);

    public void handle(ServiceEvent serviceEvent)
    {
        ServiceDescriptor descriptor = serviceEvent.getDescriptor();
        if (descriptorClass.isInstance(descriptor))
        {
            serviceEvent.setResult(createEditor(serviceEvent.getName(), descriptor));
        }
    }

    public void handle(DescriptorBuilder descriptorBuilder)
    {
        Class descriptorClass = descriptorBuilder.getDescriptorClass();
        if (serviceKind.equals(descriptorClass))
        {
            descriptorBuilder.setResult(createEditor(descriptorBuilder.getName()));
        }
    }
}
