package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.FindServicesEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.service.Service;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the services a domain runs.
 */
public class ServiceFactory {

    private final Domain domain;
    private Service[] services = new Service[0];

    public ServiceFactory(Domain domain) {
        Assert.notNull(domain);
        this.domain = domain;
    }

    public ServiceFactory load() {
        services = new FindServicesEvent(domain).dispatch().getServices();
        return this;
    }

    /**
     * Retrieves the loaded services that are of one of the given types.
     */
    public Service[] getServices(Class[] types) {
        List<Service> found = new ArrayList<Service>();
        for (Service service : services) {
            for (Class type : types) {
                if (type.isInstance(service)) {
                    found.add(service);
                    break;
                }
            }
        }
        return found.toArray(new Service[found.size()]);
    }
}
