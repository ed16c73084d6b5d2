/*
 * Domain event carrying a service descriptor together with the log configuration that applies to
 * it; bound handlers read both through the getters.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class LogConfigurationEvent extends AbstractDomainEvent {
    private final ServiceDescriptor serviceDescriptor;
    private final LogConfiguration logConfiguration;

    public LogConfigurationEvent(Domain domain, ServiceDescriptor serviceDescriptor, LogConfiguration logConfiguration) {
        super(domain);
        // Both values are required: a null descriptor or configuration fails its assertion before
        // the field is assigned.
        Assert.notNull(serviceDescriptor);
        this.serviceDescriptor = serviceDescriptor;

        Assert.notNull(logConfiguration);
        this.logConfiguration = logConfiguration;
    }

    public ServiceDescriptor getServiceDescriptor() {
        return serviceDescriptor;
    }

    public LogConfiguration getLogConfiguration() {
        return logConfiguration;
    }

    /**
     * Every handler bound for this event must implement LogConfigurationEventHandler, or dispatch
     * fails with ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((LogConfigurationEventHandler)eventHandler).handle(this);
    }
}
