/*
 * Builds and describes login-lockout services for the management server. A create request that
 * carries an AccountAuthorizationServiceDescriptor gets a new LoginLockoutManager, after a
 * permission check. A descriptor request for a running LoginLockoutManager gets a descriptor
 * rebuilt from that service's current settings. The handlers are synchronized on this manager, so
 * creation and description never run at the same time on one instance.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.AccountAuthorizationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.LoginLockoutManager;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.util.logging.Level;

/**
 * Manager of the account authorization service.
 */
public class AccountAuthorizationServiceManager
    extends AbstractServiceFactory
    implements OkAction
{

    /**
     * Text for the warning logged when creating a service fails, built once at class load by the
     * two helpers at the end of the class.
     */
    private static final String messages = decryptString(toXorChars(""));

    /**
     * Creates service manager.
     *
     * @param context event context
     * @param path path
     * @param dataFileFactory data file factory instance
     */
    public AccountAuthorizationServiceManager(EventContext context, String path, DataFileFactory dataFileFactory)
    {
        super(context, path, dataFileFactory);
        // Binding happens in the constructor, so this manager receives events as soon as it
        // exists.
        bindEvents();
    }

    public synchronized void handle(ServiceCreateRequest createRequest)
    {
        // Requests for other descriptor types are left untouched, so another manager bound to the
        // same event can answer them.
        if(!supports(createRequest.getDescriptor()))
        {
            return;
        }
        try
        {
            // The permission is checked before anything is built, so a denied caller never causes
            // a LoginLockoutManager to be constructed.
            checkPermission(createRequest, LoginLockoutManager.class);
            AccountAuthorizationServiceDescriptor serviceDescriptor =
                (AccountAuthorizationServiceDescriptor)createRequest.getDescriptor();

            // The new service takes the request's domain plus three limits from the descriptor:
            // max attempts, max timeout and restoring timeout, passed in that order.
            createRequest.setService(new LoginLockoutManager(
                                                     createRequest.getDomain(),
                                                     serviceDescriptor.getMaxAttempts(),
                                                     serviceDescriptor.getMaxTimeout(),
                                                     serviceDescriptor.getRestoringTimeout()
                                                   ));
        }
        catch(PermissionException permissionException)
        {
            // A permission failure is reported to the requester as access denied and is not
            // logged.
            createRequest.setError(new AccessDeniedResult());
        }
        catch(Throwable throwable)
        {
            // Any other failure, including a bad cast or a failing constructor, is logged at
            // WARNING and returned to the requester wrapped in a ServerException.
            logger.log(Level.WARNING, messages, throwable);
            createRequest.setError(new ServerException(throwable));
        }
    }

    public synchronized void handle(DescriptorEvent descriptorEvent)
    {
        // Only a service whose class is exactly LoginLockoutManager is described here; any other
        // service is left for other handlers.
        if(!supportsService(descriptorEvent.getService()))
        {
            return;
        }
        LoginLockoutManager current = (LoginLockoutManager)descriptorEvent.getService();
        // The descriptor is rebuilt from the live service, so it reflects the service's current
        // values rather than the ones it was created with.
        descriptorEvent.setDescriptor(new AccountAuthorizationServiceDescriptor(
                                                                     current.getMaxAttempts(),
                                                                     current.getWindowMillis(),
                                                                     current.getDisableDelayMillis()
                                                                   ));
    }

    public synchronized void handle(DescriptorRegistrationEvent registrationEvent)
    {
        registerDescriptor(registrationEvent,
              AccountAuthorizationServiceDescriptor.class,
              LoginLockoutManager.class
        );
    }

    public synchronized void handle(ManagerClassRegistrationEvent classRegistrationEvent)
    {
        // Adds the service class to the event's list of classes this manager handles.
        classRegistrationEvent.addClass(LoginLockoutManager.class);
    }

    @Override
    protected void bindEvents()
    {
        super.bindEvents();
        // Adds ManagerClassRegistrationEvent to the events the superclass binds, so
        // handle(ManagerClassRegistrationEvent) is reached.
        context.bind(ManagerClassRegistrationEvent.class, this);
    }

    @Override
    protected boolean supports(ServiceDescriptor serviceDescriptor)
    {
        // The test is exact class equality, so a subclass of AccountAuthorizationServiceDescriptor
        // is not accepted.
        return AccountAuthorizationServiceDescriptor.class.equals(serviceDescriptor.getClass());
    }

    private boolean supportsService(Service service)
    {
        // Exact class match as well, so a subclass of LoginLockoutManager is not described by this
        // manager.
        return LoginLockoutManager.class.equals(service.getClass());
    }

    private static char[] toXorChars(String s)
    {
        char ac[] = s.toCharArray();
        // Only a one-char input has its char XORed with a fixed constant; an input of any other
        // length is returned unchanged.
        if(ac.length == 1)
        {
            ac[0] ^= '#';
        }
        return ac;
    }

    /**
     * XOR-decodes an obfuscated string with a five-value key.
     */
    private static String decryptString(char ac[])
    {
        // Each char is XORed in place with a key picked by its index mod 5, so the five keys
        // repeat along the string; for example, index 7 gives 7 % 5 = 2 and uses key 88.
        for(int j = 0; j < ac.length; j++)
        {
            int key;
            switch(j % 5)
            {
            case 0:
                key = 92;
                break;
            case 1:
                key = 127;
                break;
            case 2:
                key = 88;
                break;
            case 3:
                key = 77;
                break;
            default:
                key = 35;
                break;
            }
            ac[j] ^= key;
        }
        // The result is interned, so equal decoded strings share one instance.
        return (new String(ac)).intern();
    }

}
