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
import com.elrorio.inet.mft.management.messages.DeleteDomainMsg;
import com.elrorio.inet.mft.management.messages.DomainsMsg;
import com.elrorio.inet.mft.management.messages.GetDomainsMsg;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.serialization.DataFileFactory;

import java.io.File;
import java.net.Socket;
import java.util.ArrayList;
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
}
