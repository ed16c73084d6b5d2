/*
 * Creates and starts a list of services for one domain. For each non-null descriptor it fires a
 * ServiceCreateRequest, then a ServiceStartRequest, and records the service only once both
 * succeed. getServices exposes the services from the most recent startServices call.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.service.Service;

import java.util.ArrayList;
import java.util.List;

public class ServiceStarter
{

    private final EventContext context;
    private final Domain session;
    private final List services;

    public ServiceStarter(EventContext context, Domain session)
    {
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(session);
        this.session = session;
        // Mutable and shared with callers through getServices.
        services = new ArrayList();
    }

    public Domain getContext()
    {
        return session;
    }

    public List getServices()
    {
        // Returns the live list, not a copy, so callers see and can change it.
        return services;
    }

    public void startServices(ServiceDescriptor descriptors[], Configuration configurations[])
        throws ServerException, ServiceStartException
    {
        boolean flag = DomainDescriptorStore.stopEarly;
        // Cleared on each call, so the list holds only services from the current run.
        services.clear();
        ServiceDescriptor descriptors1[] = descriptors;
        int length = descriptors1.length;
        int i = 0;
        do
        {
            if(i >= length)
            {
                break;
            }
            ServiceDescriptor descriptor = descriptors1[i];
            // A null descriptor is skipped without creating anything.
            if(descriptor != null)
            {
                // Passes the configurations and a true flag; TestMessageHandler creates services
                // with an empty array and false instead.
                Service service = (new ServiceCreateRequest(context, session, descriptor, configurations, true)).fire().getService();
                try
                {
                    (new ServiceStartRequest(context, session, descriptor)).fire();
                    // A service is recorded only after its start request succeeds.
                    services.add(service);
                }
                catch(ServiceStartException serviceStartException)
                {
                    // A service that fails to start is stopped before the exception is rethrown;
                    // services started earlier in this call stay in the list.
                    service.stop();
                    throw serviceStartException;
                }
            }
            i++;
        } while(!flag);
    }
}
