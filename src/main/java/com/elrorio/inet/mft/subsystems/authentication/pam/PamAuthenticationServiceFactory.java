package com.elrorio.inet.mft.subsystems.authentication.pam;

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
 * Creates the PAM authentication service of a domain ({@link PamAuthenticationServiceDescriptor}).
 */
public class PamAuthenticationServiceFactory extends AbstractServiceFactory implements ServiceFactoryListener {

    public PamAuthenticationServiceFactory(EventContext context, String name, DataFileFactory dataFileFactory) {
        super(context, name, dataFileFactory);
        bindEvents();
    }

    public synchronized void handle(ServiceCreateRequest request) {
        if (!supports(request.getDescriptor())) {
            return;
        }

        try {
            checkPermission(request, PamAuthenticationService.class);

            PamAuthenticationServiceDescriptor descriptor = (PamAuthenticationServiceDescriptor) request.getDescriptor();
            request.setService(new PamAuthenticationService(request.getDomain(), descriptor.isDebugEnabled(), descriptor.getAccountTemplate()));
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

        PamAuthenticationService service = (PamAuthenticationService) event.getService();
        event.setDescriptor(new PamAuthenticationServiceDescriptor(service.isDebugEnabled(), service.getTemplate()));
    }

    public synchronized void handle(DescriptorRegistrationEvent event) {
        registerDescriptor(event, PamAuthenticationServiceDescriptor.class, PamAuthenticationService.class);
    }

    public synchronized void handle(ServiceClassLookup event) {
        event.addServiceClass(PamAuthenticationService.class);
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        context.bind(ServiceClassLookup.class, this);
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        return PamAuthenticationServiceDescriptor.class.equals(descriptor.getClass());
    }

    private boolean supports(Service service) {
        return PamAuthenticationService.class.equals(service.getClass());
    }
}
