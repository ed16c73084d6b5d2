package com.elrorio.inet.mft.management.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.elrorio.inet.ProtocolException;
import com.elrorio.inet.RangeRequest;
import com.elrorio.inet.TransferLimits;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.MaxFileDownloadSizeServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxFileUploadSizeServiceDescriptor;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import org.junit.Before;
import org.junit.Test;

public class FileSizeLimitFactoryTest {

    private CommonEventContext server;
    private Domain domain;

    @Before
    public void setUp() {
        server = new CommonEventContext("server");
        domain = new Domain(server, "domain", "");
        DataFileFactory files = key -> {
            throw new DataFileFactory.CreationException(String.valueOf(key));
        };
        new ExternalAuthenticationServiceFactory(server, "upload", files, true);
        new DelegatedAuthenticationServiceFactory(server, "download", files);
    }

    @Test
    public void createdServicesLimitTheFileSizesOfTheDomainsSessions() throws Exception {
        Service upload = new ServiceCreateRequest(server, domain, new MaxFileUploadSizeServiceDescriptor(1000L),
                new Configuration[0], true).fire().getService();
        new ServiceCreateRequest(server, domain, new MaxFileDownloadSizeServiceDescriptor(2000L),
                new Configuration[0], true).fire().getService();

        TransferLimits limits = domain.post(new RangeRequest()).build();
        limits.checkUploadBytes(1000L);
        limits.checkDownloadBytes(2000L);
        try {
            limits.checkUploadBytes(1001L);
            fail();
        } catch (ProtocolException expected) {
        }
        try {
            limits.checkDownloadBytes(2001L);
            fail();
        } catch (ProtocolException expected) {
        }

        MaxFileUploadSizeServiceDescriptor described = (MaxFileUploadSizeServiceDescriptor)
                new DescriptorEvent(server, domain, upload).dispatch().getDescriptor();
        assertEquals(1000L, described.getValue());
    }
}
