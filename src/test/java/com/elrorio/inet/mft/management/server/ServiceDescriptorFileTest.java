package com.elrorio.inet.mft.management.server;

import static org.junit.Assert.assertEquals;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.MaxFileUploadSizeServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.DataSourceFactory;
import com.elrorio.util.serialization.FileSource;
import com.elrorio.util.serialization.xml.XMLFileFactory;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

public class ServiceDescriptorFileTest {

    private CommonEventContext server;
    private Domain domain;

    @Before
    public void setUp() throws Exception {
        final File directory = Files.createTempDirectory("domain").toFile();
        directory.deleteOnExit();
        server = new CommonEventContext("server");
        server.bind(ServiceFileEvent.class, new DomainEventListener() {
            public void handleDomainDirectoryRequest(ServiceFileEvent event) {
                event.setFile(directory);
            }
        });
        new ExternalAuthenticationServiceFactory(server, "upload", new XMLFileFactory(new DataSourceFactory<String>() {
            public DataSource create(String name) {
                new File(name).deleteOnExit();
                return new FileSource(name);
            }

            public void dispose() {
            }
        }), true);
        domain = new Domain(server, "domain", "");
        new ServiceEvent(server, domain).dispatch();
    }

    @Test
    public void startedDescriptorIsGivenBackWhenTheDomainLoadsUntilItsServiceIsRemoved() throws Exception {
        new ServiceStartRequest(server, domain, new MaxFileUploadSizeServiceDescriptor(1000L)).fire();
        new ServiceDescriptorEvent(domain, new MaxFileUploadSizeServiceDescriptor(2000L)).fire();

        ServiceDescriptor[] stored = new DescriptorCollectionEvent(server, domain).dispatch().getDescriptors();
        assertEquals(1, stored.length);
        assertEquals(2000L, ((MaxFileUploadSizeServiceDescriptor) stored[0]).getValue());

        new RequestEvent(server, domain, stored[0]).dispatch();
        assertEquals(0, new DescriptorCollectionEvent(server, domain).dispatch().getDescriptors().length);
    }
}
