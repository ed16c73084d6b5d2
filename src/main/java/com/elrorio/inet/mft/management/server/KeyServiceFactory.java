package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.PasswordPolicyEnforcer;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

/**
 * Domain service factory: creates the PasswordPolicyEnforcer of a domain configured with a PasswordServiceDescriptor.
 */
public class KeyServiceFactory extends AbstractServiceFactory implements RestrictDirToggleListener {

    public KeyServiceFactory(EventContext context, String name, DataFileFactory dataFileFactory) {
        super(context, name, dataFileFactory);
        bindEvents();
        context.bind(ClassRegistrationEvent.class, this);
    }

    public synchronized void handle(ServiceCreateRequest event) {
        if (!supports(event.getDescriptor())) {
            return;
        }
        try {
            checkPermission(event, PasswordPolicyEnforcer.class);

            PasswordServiceDescriptor descriptor = (PasswordServiceDescriptor) event.getDescriptor();
            event.setService(new PasswordPolicyEnforcer(event.getDomain(), descriptor));
        } catch (PermissionException e) {
            event.setError(new AccessDeniedResult());
        } catch (Throwable e) {
            logger.log(Level.WARNING, e.getMessage(), e);
            event.setError(new ServerException(e));
        }
    }

    public synchronized void handle(DescriptorEvent event) {
        if (!PasswordPolicyEnforcer.class.equals(event.getService().getClass())) {
            return;
        }
        PasswordPolicyEnforcer service = (PasswordPolicyEnforcer) event.getService();
        PasswordServiceDescriptor descriptor = new PasswordServiceDescriptor();
        service.copyPolicyTo(descriptor);
        event.setDescriptor(descriptor);
    }

    public synchronized void handle(ClassRegistrationEvent event) {
        event.addClass(PasswordPolicyEnforcer.class);
    }

    public synchronized void handle(DescriptorRegistrationEvent event) {
        registerDescriptor(event, PasswordServiceDescriptor.class, PasswordPolicyEnforcer.class);
    }

    @Override
    protected boolean supports(ServiceDescriptor d) {
        return PasswordServiceDescriptor.class.equals(d.getClass());
    }
}
