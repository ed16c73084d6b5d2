package com.elrorio.inet.mft.subsystems.authentication.pam;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.server.AbstractServiceFactory;
import com.elrorio.inet.mft.management.server.DescriptorEvent;
import com.elrorio.inet.mft.management.server.DescriptorRegistrationEvent;
import com.elrorio.inet.mft.management.server.ServerException;
import com.elrorio.inet.mft.management.server.ServiceCreateRequest;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataFileFactory;

/**
 * Domain service factory of PAM authentication ({@link PamAuthenticationServiceDescriptor}). The tree holds
 * no service that authenticates through the host's PAM, so a request to create one fails with a
 * {@link ServerException}; no running service is ever described by this factory.
 */
public class PamAuthenticationServiceFactory extends AbstractServiceFactory {

    public PamAuthenticationServiceFactory(EventContext context, String name, DataFileFactory dataFileFactory) {
        super(context, name, dataFileFactory);
        bindEvents();
    }

    public synchronized void handle(ServiceCreateRequest request) {
        if (!supports(request.getDescriptor())) {
            return;
        }
        request.setError(new ServerException(PamAuthenticationServiceDescriptor.class.getName()));
    }

    public synchronized void handle(DescriptorEvent event) {
    }

    public synchronized void handle(DescriptorRegistrationEvent event) {
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        return PamAuthenticationServiceDescriptor.class.equals(descriptor.getClass());
    }
}
