package com.elrorio.inet.mft.management.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.StatisticsServiceDescriptor;
import com.elrorio.inet.mft.subsystems.statistics.StatisticsService;
import com.elrorio.inet.mft.subsystems.statistics.StatisticsServiceFactory;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import org.junit.Before;
import org.junit.Test;

public class ServiceCreateRequestTest {

    private CommonEventContext server;
    private Domain domain;

    @Before
    public void setUp() {
        server = new CommonEventContext("server");
        domain = new Domain(server, "domain", "");
        DataFileFactory files = key -> {
            throw new DataFileFactory.CreationException(String.valueOf(key));
        };
        new StatisticsServiceFactory(server, "statistics", files);
    }

    @Test
    public void factoryCreatesTheServiceOfItsDescriptorAndDescribesIt() throws Exception {
        Service service = new ServiceCreateRequest(server, domain, new StatisticsServiceDescriptor(),
                new Configuration[0], true).fire().getService();

        assertEquals(StatisticsService.class, service.getClass());
        assertTrue(new DescriptorEvent(server, domain, service).dispatch().getDescriptor()
                instanceof StatisticsServiceDescriptor);
    }

    @Test
    public void deniedRegistrationGivesAccessDenied() throws Exception {
        final PermissionException[] seen = new PermissionException[1];
        server.bind(DescriptorRegistrationEvent.class, new ServiceLookupHandler() {
            public void handle(DescriptorRegistrationEvent event) {
                assertSame(StatisticsService.class, event.getServiceClass());
                seen[0] = new PermissionException("not licensed");
                event.setDenied(seen[0]);
            }
        });
        try {
            new ServiceCreateRequest(server, domain, new StatisticsServiceDescriptor(), new Configuration[0], true).fire();
            fail();
        } catch (AccessDeniedResult expected) {
            assertTrue(seen[0] != null);
        }
    }
}
