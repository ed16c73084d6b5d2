/*
 * Builds CustomAuthenticationService instances from management descriptors, and turns existing
 * services back into descriptors. Each handler that receives a descriptor or a service first
 * checks that its class matches exactly, and returns silently otherwise. Creation checks
 * permission before it casts or constructs anything. Denial and other failures are recorded on the
 * request instead of being thrown. The public static flag is shared state that
 * CustomAuthenticationService reads and writes. Every handler is synchronized on the factory
 * instance.
 */
package com.elrorio.inet.mft.subsystems.authentication.custom;

import com.elrorio.inet.mft.management.descriptors.CustomAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.server.ServerException;
import com.elrorio.inet.mft.management.server.AccessDeniedResult;
import com.elrorio.inet.mft.management.server.DescriptorEvent;
import com.elrorio.inet.mft.management.server.ServiceCreateRequest;
import com.elrorio.inet.mft.management.server.DescriptorRegistrationEvent;
import com.elrorio.inet.mft.management.server.ServiceClassLookup;
import com.elrorio.inet.mft.management.server.AbstractServiceFactory;
import com.elrorio.inet.mft.management.server.ServiceFactoryListener;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.util.logging.Level;

public class CustomAuthenticationServiceFactory
        extends AbstractServiceFactory
        implements ServiceFactoryListener {

    /**
     * Static, so one value is shared by every factory and service in the JVM. It starts false.
     * CustomAuthenticationService reads it in authenticate and handle, and its toString may flip
     * it.
     */
    public static boolean flag;
    /**
     * Decoded once at class load. It is the log message used when service creation fails.
     */
    private static final String errorMessage = decode(unmask(""));

    public CustomAuthenticationServiceFactory(EventContext context, String workingDirectory, DataFileFactory dataFileFactory) {
        super(context, workingDirectory, dataFileFactory);
        // Binding happens in the constructor, so the factory receives events as soon as it exists.
        bindEvents();
    }

    public synchronized void handle(ServiceCreateRequest request) {
        // A non-matching descriptor returns without setting a service or an error on the request.
        if (!supports(request.getDescriptor())) {
            return;
        }

        try {
            // The permission check comes before the cast and the construction, so a denied request
            // never creates a service.
            checkPermission(request, CustomAuthenticationService.class);

            CustomAuthenticationServiceDescriptor descriptor = (CustomAuthenticationServiceDescriptor) request.getDescriptor();
            request.setService(new CustomAuthenticationService(request.getDomain(), descriptor.getAuthentication(), descriptor.getAccountTemplate()));
        } catch (PermissionException e) {
            // Permission denial becomes AccessDeniedResult. Any other Throwable, including one
            // from the service constructor, is logged and wrapped in ServerException.
            request.setError(new AccessDeniedResult());
        } catch (Throwable cause) {
            logger.log(Level.WARNING, errorMessage, cause);
            request.setError(new ServerException(cause));
        }
    }

    public synchronized void handle(DescriptorEvent event) {
        if (!supports(event.getService())) {
            return;
        }

        // The cast is safe only because supports has just confirmed the exact class.
        CustomAuthenticationService service = (CustomAuthenticationService) event.getService();

        // The descriptor stores the delegate's class name, not the delegate object, together with
        // the template name.
        CustomAuthenticationServiceDescriptor descriptor =
                new CustomAuthenticationServiceDescriptor(
                        service.getImplementation().getClass().getName(),
                        service.getTemplate()
                );

        event.setDescriptor(descriptor);
    }

    public synchronized void handle(DescriptorRegistrationEvent event) {
        // Pairs the descriptor class with the service class in the base registry.
        registerDescriptor(event, CustomAuthenticationServiceDescriptor.class, CustomAuthenticationService.class);
    }

    public synchronized void handle(ServiceClassLookup event) {
        // Reports the service class this factory produces.
        event.addServiceClass(CustomAuthenticationService.class);
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        // Adds the ServiceClassLookup binding on top of the bindings made by the base class.
        context.bind(ServiceClassLookup.class, this);
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        // Uses exact class equality, so a subclass of the descriptor is not supported.
        return CustomAuthenticationServiceDescriptor.class.equals(descriptor.getClass());
    }

    private boolean supports(Service service) {
        return CustomAuthenticationService.class.equals(service.getClass());
    }

    private static char[] unmask(String value) {
        char[] chars = value.toCharArray();
        // Only a one-character value is XORed here. Longer values pass through unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x6a;
        }
        return chars;
    }

    // XOR with a repeating five-value key
    private static String decode(char[] chars) {
        // The key is chosen by i % 5. For example, i = 3 gives key 65, and i = 8 gives 8 % 5 = 3
        // and the same key.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 68;
                    break;
                case 1:
                    key = 61;
                    break;
                case 2:
                    key = 112;
                    break;
                case 3:
                    key = 65;
                    break;
                default:
                    key = 106;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
