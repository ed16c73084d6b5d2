package com.elrorio.inet.mft.management.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.elrorio.inet.BaseRequest;
import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.RequestEventHandler;
import com.elrorio.inet.SourcedEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainResolver;
import com.elrorio.inet.mft.management.common.OkMsg;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxIPConnectionsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.DeleteDomainMsg;
import com.elrorio.inet.mft.management.messages.DeleteServiceMessage;
import com.elrorio.inet.mft.management.messages.DomainsMsg;
import com.elrorio.inet.mft.management.messages.GetDomainsMsg;
import com.elrorio.inet.mft.management.messages.ReplaceServiceMessage;
import com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.PFServiceDescriptor;
import com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.PFServiceFactory;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.DataSourceFactory;
import com.elrorio.util.serialization.FileSource;
import com.elrorio.util.serialization.xml.XMLFileFactory;

import java.io.File;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DomainManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void domainsAreListedWithTheirServicesAndDeleted() throws Exception {
        CommonEventContext server = new CommonEventContext("server");
        File root = folder.newFolder("domains");
        DomainManager manager = new DomainManager(server, root.getPath(), new File(root, "list").getPath());
        DataFileFactory files = key -> {
            throw new DataFileFactory.CreationException(String.valueOf(key));
        };
        new MaxIPConnectionsHandler(server, "ip", files);
        Domain domain = new Domain(server, "sales", "Sales files");
        new ServiceCreateRequest(server, domain, new MaxIPConnectionsServiceDescriptor(7), new Configuration[0], true).fire();
        ConnectionContext2 admin = new ConnectionContext2(server, new SocketConnection(new Socket()), false);
        final List<BaseRequest> sent = new ArrayList<BaseRequest>();
        admin.bind(SourcedEvent.class, new RequestEventHandler() {
            public void handle(SourcedEvent event) {
                sent.add(event.getSource());
                event.setHandled();
            }
        });

        manager.handle(new GetDomainsMsg(admin, 1L));
        DomainDescriptor[] listed = ((DomainsMsg) sent.get(0)).getDescriptors();
        assertEquals(1, listed.length);
        assertEquals("Sales files", listed[0].getDescription());
        assertEquals(7, ((MaxIPConnectionsServiceDescriptor) listed[0].getServiceDescriptors()[0]).getValue());

        File directory = new File(root, "sales");
        directory.mkdirs();
        manager.handle(new DeleteDomainMsg(admin, 2L, "sales"));
        assertEquals(OkMsg.class, sent.get(1).getClass());
        assertNull(new DomainResolver(server, "sales").resolve().getDomain());
        assertFalse(directory.exists());
    }

    private final List<BaseRequest> answers = new ArrayList<BaseRequest>();

    /**
     * A server's domain manager and phone factory as the server makes them, and its domain "sales" loaded as the
     * manager loads it: the services of the descriptors its factories keep are created (the manager's own load
     * stops at the domain's description file, whose name is hidden).
     */
    private DomainManager start(CommonEventContext server, File root) throws Exception {
        DomainManager manager = new DomainManager(server, root.getPath(), new File(root, "list").getPath());
        new PFServiceFactory(server, root.getPath(), "phone", new XMLFileFactory(new DataSourceFactory<String>() {
            public DataSource create(String name) {
                return new FileSource(name);
            }

            public void dispose() {
            }
        }));
        Domain domain = new Domain(server, "sales", "");
        new ServiceEvent(server, domain).dispatch();
        for (ServiceDescriptor descriptor : new DescriptorCollectionEvent(server, domain).dispatch().getDescriptors()) {
            new ServiceCreateRequest(server, domain, descriptor, new Configuration[0], true).execute();
        }
        return manager;
    }

    private ConnectionContext2 admin(CommonEventContext server) {
        ConnectionContext2 admin = new ConnectionContext2(server, new SocketConnection(new Socket()), false);
        admin.bind(SourcedEvent.class, (RequestEventHandler) event -> {
            answers.add(event.getSource());
            event.setHandled();
        });
        return admin;
    }

    private List<ServiceDescriptor> phoneListed(DomainManager manager, ConnectionContext2 admin) {
        manager.handle(new GetDomainsMsg(admin, 1L));
        List<ServiceDescriptor> phones = new ArrayList<ServiceDescriptor>();
        for (ServiceDescriptor descriptor : ((DomainsMsg) answers.get(answers.size() - 1)).getDescriptors()[0].getServiceDescriptors()) {
            if (descriptor instanceof PFServiceDescriptor) {
                phones.add(descriptor);
            }
        }
        return phones;
    }

    // The phone page's choice (ReplaceServiceMessage) is listed on a reload and after a restart; "none"
    // (DeleteServiceMessage) lists none.
    @Test
    public void phoneChoiceIsListedAfterAReloadAndARestart() throws Exception {
        File root = folder.newFolder("domains");
        CommonEventContext server = new CommonEventContext("server");
        DomainManager manager = start(server, root);
        ConnectionContext2 admin = admin(server);
        PFServiceDescriptor phone = new PFServiceDescriptor("licence", "secret", false);
        manager.handle(new ReplaceServiceMessage(admin, 2L, "sales", null, phone));
        assertEquals(OkMsg.class, answers.get(0).getClass());
        assertEquals(Arrays.asList(phone), phoneListed(manager, admin));

        server = new CommonEventContext("restarted");
        manager = start(server, root);
        admin = admin(server);
        assertEquals(Arrays.asList(phone), phoneListed(manager, admin));
        manager.handle(new DeleteServiceMessage(admin, 3L, "sales", phone));
        assertEquals(0, phoneListed(manager, admin).size());
        server = new CommonEventContext("again");
        assertEquals(0, phoneListed(start(server, root), admin(server)).size());
    }
}
