/*
 * Connects the LDAP authentication service to the management server's event-driven factory
 * mechanism. A create request whose descriptor class is exactly
 * LDAPAccessAuthenticationServiceDescriptor is permission-checked and turned into a service built
 * from the descriptor's fields. Descriptor events run the other way, rebuilding a descriptor from
 * a live service's getters. Registration and class-lookup events advertise the descriptor and
 * service classes. All handlers are synchronized on the factory, and the constructor binds its
 * events at once.
 */
package com.elrorio.inet.mft.subsystems.authentication.ldap;

import com.elrorio.inet.mft.management.descriptors.LDAPAccessAuthenticationServiceDescriptor;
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

public class LDAPAccessAuthenticationServiceFactory extends AbstractServiceFactory implements ServiceFactoryListener {

    private static final String failureMessage = decodeString(toXorChars(""));

    public LDAPAccessAuthenticationServiceFactory(EventContext _context, String _id, DataFileFactory _factory) {
        super(_context, _id, _factory);
        bindEvents();
    }

    public synchronized void handle(ServiceCreateRequest _e) {
        // Other descriptors are ignored without an error, so another factory handling the same
        // event can answer it.
        if (!supports(_e.getDescriptor())) {
            return;
        }

        try {
            // Checked before construction, so a denied caller creates nothing and gets an
            // AccessDeniedResult.
            checkPermission(_e, LDAPAccessAuthenticationService.class);

            LDAPAccessAuthenticationServiceDescriptor desc = (LDAPAccessAuthenticationServiceDescriptor) _e.getDescriptor();
            // The new service attaches itself to the domain context in its constructor, so it is
            // already serving once this returns.
            LDAPAccessAuthenticationService service = new LDAPAccessAuthenticationService(
                    _e.getDomain(),
                    desc.getHost(),
                    desc.getPort(),
                    desc.getUseSsl(),
                    desc.getUserDNPattern(),
                    desc.getAccountTemplate(),
                    desc.getEmptyPasswordAllowed()
            );
            _e.setService(service);
        } catch (PermissionException e) {
            _e.setError(new AccessDeniedResult());
        } catch (Throwable e) {
            logger.log(Level.WARNING, failureMessage, e);
            _e.setError(new ServerException(e));
        }
    }

    public synchronized void handle(DescriptorEvent _e) {
        if (!supports(_e.getService())) {
            return;
        }

        LDAPAccessAuthenticationService service = (LDAPAccessAuthenticationService) _e.getService();
        // This constructor takes the DN pattern and template before the SSL and empty-password
        // flags, not in the service constructor's order.
        LDAPAccessAuthenticationServiceDescriptor desc = new LDAPAccessAuthenticationServiceDescriptor(
                service.getHost(),
                service.getPort(),
                service.getUserDNPattern(),
                service.getTemplate(),
                service.isUseSsl(),
                service.isEmptyPasswordAllowed()
        );
        _e.setDescriptor(desc);
    }

    public synchronized void handle(DescriptorRegistrationEvent _e) {
        registerDescriptor(_e,
                LDAPAccessAuthenticationServiceDescriptor.class,
                LDAPAccessAuthenticationService.class);
    }

    public synchronized void handle(ServiceClassLookup _e) {
        _e.addServiceClass(LDAPAccessAuthenticationService.class);
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        // ServiceClassLookup is bound here on top of the events the base class binds.
        context.bind(ServiceClassLookup.class, this);
    }


    @Override
    protected boolean supports(ServiceDescriptor _d) {
        // Exact class equality: a descriptor subclass is not supported.
        return LDAPAccessAuthenticationServiceDescriptor.class.equals(_d.getClass());
    }

    private boolean supports(Service _s) {
        // Same exact-class rule for live services, so subclasses of the service are skipped.
        return LDAPAccessAuthenticationService.class.equals(_s.getClass());
    }

    /**
     * A one-char input gets an extra XOR with 17 first.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 17;
        }
        return chars;
    }

    /**
     * Each char is XORed with one of five fixed values picked by its index mod 5, then the string
     * is interned.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 42 : i % 5 == 1 ? 21 : i % 5 == 2 ? 109 : i % 5 == 3 ? 103 : 17));
        }
        return new String(chars).intern();
    }
}
