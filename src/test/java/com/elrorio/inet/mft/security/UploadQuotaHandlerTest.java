package com.elrorio.inet.mft.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.FileUploadQuotaExceededEvent;
import com.elrorio.inet.mft.common.FileUploadQuotaExceededHandler;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.MaxUploadsServiceDescriptor;
import com.elrorio.inet.mft.management.server.ListenerServiceFactory;
import com.elrorio.inet.mft.management.server.ServiceCreateRequest;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DirectoryRequest;
import com.elrorio.inet.vfs.LocalVirtualFile;
import com.elrorio.inet.vfs.VfsFile;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.Request.RequestException;
import com.elrorio.util.serialization.DataFileFactory;

import java.net.Socket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UploadQuotaHandlerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void uploadsPastTheQuotaAreRefusedUntilThePeriodEnds() throws Exception {
        CommonEventContext server = new CommonEventContext("server");
        Domain domain = new Domain(server, "domain", "");
        DataFileFactory files = key -> {
            throw new DataFileFactory.CreationException(String.valueOf(key));
        };
        new ListenerServiceFactory(server, "uploads", files);
        new ServiceCreateRequest(server, domain, new MaxUploadsServiceDescriptor(100L, 200L, 0L, 0L),
                new Configuration[0], true).fire();
        final String[] exceeded = new String[1];
        domain.bind(FileUploadQuotaExceededEvent.class, new FileUploadQuotaExceededHandler() {
            public void handle(FileUploadQuotaExceededEvent event) {
                exceeded[0] = event.getUsername();
            }
        });
        Account account = new Account("user", "user", new char[0], new VirtualFileDescriptor[0], null);
        VfsFile dir = new LocalVirtualFile(new VirtualLocalFileDescriptor("/", new AccessPermissions(),
                folder.getRoot().getPath(), false));
        SocketConnection connection = new SocketConnection(new Socket());

        new FileUploadEvent(domain, connection, account, dir, true, 60L).fire();
        domain.post(new DirectoryRequest(account, dir));
        assertEquals(null, exceeded[0]);
        new FileUploadEvent(domain, connection, account, dir, true, 40L).fire();
        assertEquals("user", exceeded[0]);
        try {
            domain.post(new DirectoryRequest(account, dir));
            fail();
        } catch (RequestException expected) {
        }

        Thread.sleep(250L);
        new CurrentTimeEvent(domain).fire();
        domain.post(new DirectoryRequest(account, dir));
    }
}
