package com.elrorio.inet.mft.management.server;

import static org.junit.Assert.assertEquals;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.ServiceFactory;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.MaxConcurrentConnectionsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.UserConnectionLimit;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import org.junit.Test;

public class RestrictionServicesReplaceTest {

    // The domain's restriction services are set as the management service sets them (SetRestrictionServicesMsg):
    // the classes named on ManagerClassRegistrationEvent are replaced, not doubled.
    @Test
    public void settingTheRestrictionServicesReplacesTheRunningConnectionLimit() throws Throwable {
        CommonEventContext server = new CommonEventContext("server");
        Domain domain = new Domain(server, "domain", "");
        DataFileFactory files = key -> {
            throw new DataFileFactory.CreationException(String.valueOf(key));
        };
        new LimitServiceFactory(server, "limit", files);
        new ServiceStarter(server, domain).startServices(
                new ServiceDescriptor[] {new MaxConcurrentConnectionsServiceDescriptor(5)}, new Configuration[0]);

        Class[] classes = new ManagerClassRegistrationEvent(server).fire().getClasses();
        new ServiceBootstrap(server, domain, classes).start(
                new ServiceDescriptor[] {new MaxConcurrentConnectionsServiceDescriptor(7)});

        Service[] limits = new ServiceFactory(domain).load().getServices(new Class[] {UserConnectionLimit.class});
        assertEquals(1, limits.length);
        assertEquals(7, ((UserConnectionLimit) limits[0]).getMaxConnections());
    }
}
