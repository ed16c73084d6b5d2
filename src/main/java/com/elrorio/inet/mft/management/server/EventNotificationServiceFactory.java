package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.FtpConfiguration;
import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.transport.PassiveSocketService;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.logging.Level;

import javax.net.ssl.SSLSocketFactory;

/**
 * Domain service factory of FTP (named in ServerApplication): creates the listening FTP service of a domain
 * configured with a {@link FtpServiceDescriptor} ({@link PassiveSocketService} over {@link FtpTransportHandler},
 * with the domain's {@link FtpConfiguration}) and describes it back.
 */
public class EventNotificationServiceFactory extends AbstractServiceFactory implements ConfigurationClassesEvent.Handler, TransportServiceClassLookup.Handler,
        ConfigurationHandler {

    private final Set created = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap()));

    public EventNotificationServiceFactory(EventContext context, String name, DataFileFactory dataFileFactory) {
        super(context, name, dataFileFactory);
        bindEvents();
        context.bind(TransportServiceClassLookup.class, this);
        context.bind(ConfigurationEvent.class, this);
        context.bind(ConfigurationClassesEvent.class, this);
    }

    public synchronized void handle(ConfigurationClassesEvent event) {
        registerClass(event, FtpConfiguration.class);
    }

    public synchronized void handle(ServiceCreateRequest event) {
        if (!supports(event.getDescriptor())) {
            return;
        }
        try {
            checkPermission(event, PassiveSocketService.class);

            FtpServiceDescriptor descriptor = (FtpServiceDescriptor) event.getDescriptor();
            FtpConfiguration configuration = findConfiguration(event.getConfigurations());
            FtpTransportHandler transport = FtpTransportHandler.create(event.getDomain(), configuration, descriptor);
            PassiveSocketService service = new PassiveSocketService(event.getDomain(), transport);
            created.add(service);
            event.setService(service);
        } catch (PermissionException e) {
            event.setError(new AccessDeniedResult());
        } catch (Throwable e) {
            logger.log(Level.WARNING, e.getMessage(), e);
            event.setError(new ServerException(e));
        }
    }

    public synchronized void handle(DescriptorEvent event) {
        Service service = event.getService();
        if (!created.contains(service)) {
            return;
        }
        FtpTransportHandler settings = FtpTransportHandler.createDefault();
        ((PassiveSocketService) service).writeSettings(settings);
        event.setDescriptor(settings.getDescriptor());
    }

    // the default configuration, which a domain without one of its own is served with
    public void handle(ConfigurationEvent event) {
        event.addConfiguration(findConfiguration(null));
    }

    public void handle(TransportServiceClassLookup lookup) {
        lookup.addServiceClass(PassiveSocketService.class);
    }

    public synchronized void handle(DescriptorRegistrationEvent event) {
        registerDescriptor(event, FtpServiceDescriptor.class, PassiveSocketService.class);
    }

    @Override
    protected boolean supports(ServiceDescriptor d) {
        return FtpServiceDescriptor.class.equals(d.getClass());
    }

    private FtpConfiguration findConfiguration(Configuration[] configurations) {
        if (configurations != null) {
            for (Configuration configuration : configurations) {
                if (configuration instanceof FtpConfiguration) {
                    return (FtpConfiguration) configuration;
                }
            }
        }
        FtpConfiguration configuration = new FtpConfiguration();
        configuration.setCipherSuites(((SSLSocketFactory) SSLSocketFactory.getDefault()).getDefaultCipherSuites());
        return configuration;
    }
}
