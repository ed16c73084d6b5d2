/*
 * Restarts the services of one domain from descriptors. The constructor loads the domain's
 * services of the given types, captures a descriptor for each through DescriptorEvent, and
 * collects the current configurations. start destroys those services, republishes the captured
 * descriptors with RequestEvent, and starts the new set through ServiceStarter followed by a
 * ConfigurationUpdateEvent. If starting fails, rollback tears down what ServiceStarter created and
 * starts again from the state captured at construction, then the original error is rethrown.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.ServiceFactory;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.DestroyableTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.service.Service;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ServiceBootstrap {

    private final EventContext context;
    private final Domain domainContext;
    /**
     * start destroys these instances, so afterwards the descriptors and configurations fields are
     * what remains for restoring them.
     */
    private final Service[] services;
    private final ServiceDescriptor[] descriptors;
    /**
     * The configurations in effect when this object was built; only rollback uses them, not start.
     */
    private final Configuration[] configurations;
    private final Logger logger;

    public ServiceBootstrap(EventContext context, Domain domainContext, Class[] supportedServiceTypes) throws HandleException {
        boolean stopEarly = DomainDescriptorStore.stopEarly;
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(domainContext);
        this.domainContext = domainContext;
        // Descriptors are derived from the loaded services, so loading has to come first.
        services = new ServiceFactory(domainContext).load().getServices(supportedServiceTypes);
        descriptors = createDescriptors(domainContext, services);
        configurations = new ConfigurationCollectionEvent(this.context, domainContext).dispatch().getConfigurations();
        logger = Logger.getLogger(strings[0]);
        if (AbstractEvent.dispatchDepth != 0) {
            DomainDescriptorStore.stopEarly = !stopEarly;
        }
    }

    public void start(ServiceDescriptor[] environmentDescriptors, Configuration[] configurations) throws Throwable {
        // The old services are destroyed before any new one is started.
        DestroyableTools.destroy(CollectionTools.list(services));
        publishDescriptors(domainContext, descriptors);

        ServiceStarter serviceStarter = new ServiceStarter(context, domainContext);
        try {
            serviceStarter.startServices(environmentDescriptors, configurations);
            new ConfigurationUpdateEvent(context, domainContext, configurations).dispatch();
        } catch (Exception e) {
            logger.log(Level.WARNING, strings[1], e);

            rollback(serviceStarter);
            throw e;
        }
    }

    public void start(ServiceDescriptor[] environmentDescriptors) throws Throwable {
        // Passes an empty configuration array, so on this path ServiceStarter and
        // ConfigurationUpdateEvent receive no configurations.
        start(environmentDescriptors, new Configuration[0]);
    }

    /**
     * Destroys the services ServiceStarter managed to create, publishes descriptors built from
     * them, then starts again from the constructor's descriptors and configurations.
     */
    private void rollback(ServiceStarter serviceStarter) throws Throwable {
        List services = serviceStarter.getServices();
        DestroyableTools.destroy(services);
        publishDescriptors(domainContext, createDescriptors(serviceStarter.getContext(), (Service[]) (Service[]) services.toArray(new Service[services.size()])));
        serviceStarter.startServices(descriptors, configurations);
        new ConfigurationUpdateEvent(context, domainContext, configurations).dispatch();
    }

    /**
     * The parameter named context shadows the field: this.context is the event context, and the
     * parameter becomes the DescriptorEvent's second argument. Slots are filled in service order.
     */
    private ServiceDescriptor[] createDescriptors(EventContext context, Service[] services) throws HandleException {
        boolean stopEarly = DomainDescriptorStore.stopEarly;
        ServiceDescriptor[] descriptors = new ServiceDescriptor[services.length];
        for (int i = 0; i < services.length; i++) {
            Service service = services[i];
            descriptors[i] = new DescriptorEvent(this.context, context, service).dispatch().getDescriptor();
            if (stopEarly) {
                break;
            }
        }
        return descriptors;
    }

    /**
     * Dispatches one RequestEvent per descriptor in array order; a HandleException from any
     * dispatch ends the loop and propagates.
     */
    private void publishDescriptors(Domain domainContext, ServiceDescriptor[] descriptors) throws HandleException {
        boolean stopEarly = DomainDescriptorStore.stopEarly;
        ServiceDescriptor[] serviceDescriptorArr = descriptors;
        int i = 0;
        int length = serviceDescriptorArr.length;
        while (i < length) {
            ServiceDescriptor descriptor = serviceDescriptorArr[i];
            new RequestEvent(context, domainContext, descriptor).dispatch();
            i++;

            if (stopEarly) {
                break;
            }
        }
    }

    /**
     * XORs each char in place with a key chosen by its index modulo 5 and returns the interned
     * string.
     */
    private static String xorDecode(char[] da) {
        char[] ca = da;
        for (int i = 0, n = ca.length; i < n; ++i) {
            switch (i % 5) {
                case 0:
                    ca[i] ^= 0xc;
                    break;
                case 1:
                    ca[i] ^= 0x3d;
                    break;
                case 2:
                    ca[i] ^= 0x7a;
                    break;
                case 3:
                    ca[i] ^= 0x62;
                    break;
                default:
                    ca[i] ^= 0x7b;
                    break;
            }
        }
        return new String(da).intern();
    }

    /**
     * A one-character input gets an extra XOR here before xorDecode runs.
     */
    private static char[] toXorChars(String str) {
        char[] ca = str.toCharArray();
        if (ca.length == 1) {
            ca[0] ^= 0x7b;
        }
        return ca;
    }

    /**
     * Entry 0 is the logger name and entry 1 is the start-failure warning.
     */
    private static final String[] strings = {
            xorDecode(toXorChars("")), xorDecode(toXorChars(""))
    };
}
