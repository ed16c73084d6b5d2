package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.ChannelPair;
import com.elrorio.inet.CipherFactory;
import com.elrorio.inet.ContextAware;
import com.elrorio.inet.SubsystemHandler;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpAlgorithms;
import com.elrorio.inet.mft.management.descriptors.SftpConfiguration;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.mft.transport.PortRangePassiveSocketService;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.logging.Level;

/**
 * Domain service factory of SFTP: creates the listening SSH service of a domain configured with a
 * {@link SftpServiceDescriptor} ({@link SftpTransportHandler} over the SSH algorithms added here) and
 * describes it back. An algorithm added as enabled is offered when the domain has no SFTP configuration; the
 * client's pages choose among all the added ones (the default {@link SftpAlgorithms}).
 */
public class SftpServiceFactory extends AbstractServiceFactory implements ConfigurationClassesEvent.Handler, TransportServiceClassLookup.Handler,
        ConfigurationHandler {

    private final Map kexes = new HashMap();
    private final Map ciphers = new HashMap();
    private final Map macs = new HashMap();
    private final Map compressions = new HashMap();
    private final List enabledKexes = new ArrayList();
    private final List enabledCiphers = new ArrayList();
    private final List enabledMacs = new ArrayList();
    private final List enabledCompressions = new ArrayList();
    private final Set created = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap()));

    public SftpServiceFactory(EventContext context, String name, DataFileFactory dataFileFactory) {
        super(context, name, dataFileFactory);
        bindEvents();
        context.bind(TransportServiceClassLookup.class, this);
        context.bind(ConfigurationEvent.class, this);
        context.bind(ConfigurationClassesEvent.class, this);
    }

    public synchronized void addAlgorithm(String name, ContextAware kex, boolean enabled) {
        add(kexes, enabledKexes, name, kex, enabled);
    }

    public synchronized void addAlgorithm(String name, CipherFactory cipher, boolean enabled) {
        add(ciphers, enabledCiphers, name, cipher, enabled);
    }

    public synchronized void addAlgorithm(String name, SubsystemHandler mac, boolean enabled) {
        add(macs, enabledMacs, name, mac, enabled);
    }

    public synchronized void addAlgorithm(String name, ChannelPair compression, boolean enabled) {
        add(compressions, enabledCompressions, name, compression, enabled);
    }

    public synchronized void handle(ConfigurationClassesEvent event) {
        registerClass(event, SftpConfiguration.class);
    }

    public synchronized void handle(ServiceCreateRequest event) {
        if (!supports(event.getDescriptor())) {
            return;
        }
        try {
            checkPermission(event, PortRangePassiveSocketService.class);

            SftpServiceDescriptor descriptor = (SftpServiceDescriptor) event.getDescriptor();
            SftpConfiguration configuration = findConfiguration(event.getConfigurations());
            SftpTransportHandler transport = SftpTransportHandler.create(event.getDomain(), configuration, descriptor,
                    new HashMap(kexes), new HashMap(ciphers), new HashMap(macs), new HashMap(compressions));
            PortRangePassiveSocketService service = new PortRangePassiveSocketService(event.getDomain(), transport);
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
        SftpTransportHandler settings = SftpTransportHandler.createDefault();
        ((PortRangePassiveSocketService) service).writeSettings(settings);
        event.setDescriptor(settings.getDescriptor());
    }

    // the default configuration, which a domain without one of its own is served with
    public synchronized void handle(ConfigurationEvent event) {
        event.addConfiguration(findConfiguration(null));
        event.addConfiguration(new SftpAlgorithms(toArray(kexes.keySet()), toArray(ciphers.keySet()),
                toArray(macs.keySet()), toArray(compressions.keySet())));
    }

    public void handle(TransportServiceClassLookup lookup) {
        lookup.addServiceClass(PortRangePassiveSocketService.class);
    }

    public synchronized void handle(DescriptorRegistrationEvent event) {
        registerDescriptor(event, SftpServiceDescriptor.class, PortRangePassiveSocketService.class);
    }

    @Override
    protected boolean supports(ServiceDescriptor d) {
        return SftpServiceDescriptor.class.equals(d.getClass());
    }

    private SftpConfiguration findConfiguration(Configuration[] configurations) {
        if (configurations != null) {
            for (Configuration configuration : configurations) {
                if (configuration instanceof SftpConfiguration) {
                    return (SftpConfiguration) configuration;
                }
            }
        }
        SftpConfiguration configuration = new SftpConfiguration();
        configuration.setSupportedKexes(toArray(enabledKexes));
        configuration.setSupportedCiphers(toArray(enabledCiphers));
        configuration.setSupportedMacs(toArray(enabledMacs));
        configuration.setSupportedCompressions(toArray(enabledCompressions));
        return configuration;
    }

    private static void add(Map algorithms, List enabledNames, String name, Object algorithm, boolean enabled) {
        algorithms.put(name, algorithm);
        if (enabled && !enabledNames.contains(name)) {
            enabledNames.add(name);
        }
    }

    private static String[] toArray(Collection names) {
        return (String[]) names.toArray(new String[names.size()]);
    }
}
