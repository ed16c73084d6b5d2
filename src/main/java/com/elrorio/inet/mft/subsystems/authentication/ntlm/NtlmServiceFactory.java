package com.elrorio.inet.mft.subsystems.authentication.ntlm;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.server.AbstractServiceFactory;
import com.elrorio.inet.mft.management.server.AccessDeniedResult;
import com.elrorio.inet.mft.management.server.DescriptorEvent;
import com.elrorio.inet.mft.management.server.DescriptorRegistrationEvent;
import com.elrorio.inet.mft.management.server.ServerException;
import com.elrorio.inet.mft.management.server.ServiceClassLookup;
import com.elrorio.inet.mft.management.server.ServiceCreateRequest;
import com.elrorio.inet.mft.management.server.ServiceFactoryListener;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.util.logging.Level;

/**
 * Creates the NTLM (Windows domain) authentication service of a domain.
 */
public class NtlmServiceFactory
        extends AbstractServiceFactory
        implements ServiceFactoryListener {

    public NtlmServiceFactory(EventContext context, String name, DataFileFactory dataFileFactory) {
        super(context, name, dataFileFactory);
        bindEvents();
    }

    public synchronized void handle(ServiceCreateRequest request) {
        if (!supports(request.getDescriptor())) {
            return;
        }

        try {
            checkPermission(request, NtlmService.class);

            NtlmServiceDescriptor descriptor = (NtlmServiceDescriptor) request.getDescriptor();
            request.setService(new NtlmService(request.getDomain(), descriptor.getHost(), descriptor.getWindowsDomain(), descriptor.getAccountTemplate()));
        } catch (PermissionException e) {
            request.setError(new AccessDeniedResult());
        } catch (Throwable cause) {
            logger.log(Level.WARNING, cause.getMessage(), cause);
            request.setError(new ServerException(cause));
        }
    }

    public synchronized void handle(DescriptorEvent event) {
        if (!supports(event.getService())) {
            return;
        }

        NtlmService service = (NtlmService) event.getService();
        event.setDescriptor(new NtlmServiceDescriptor(service.getHost(), service.getWindowsDomain(), service.getTemplate()));
    }

    public synchronized void handle(DescriptorRegistrationEvent event) {
        registerDescriptor(event, NtlmServiceDescriptor.class, NtlmService.class);
    }

    public synchronized void handle(ServiceClassLookup event) {
        event.addServiceClass(NtlmService.class);
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        context.bind(ServiceClassLookup.class, this);
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        return NtlmServiceDescriptor.class.equals(descriptor.getClass());
    }

    private boolean supports(Service service) {
        return NtlmService.class.equals(service.getClass());
    }
}
