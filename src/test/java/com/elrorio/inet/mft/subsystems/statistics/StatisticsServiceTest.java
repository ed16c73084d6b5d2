package com.elrorio.inet.mft.subsystems.statistics;

import static org.junit.Assert.assertEquals;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.FileUploadEventSink;
import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.StatisticsServiceDescriptor;
import com.elrorio.inet.mft.management.server.ServiceCreateRequest;
import com.elrorio.inet.mft.transport.events.FileDeleteEvent;
import com.elrorio.inet.mft.transport.events.FileDownloadEvent;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.LocalVirtualFile;
import com.elrorio.inet.vfs.VfsFile;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.serialization.DataFileFactory;

import java.net.Socket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StatisticsServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void domainStatisticsCountSessionsLoginsAndSuccessfulTransfers() throws Exception {
        CommonEventContext server = new CommonEventContext("server");
        Domain domain = new Domain(server, "domain", "");
        DataFileFactory files = key -> {
            throw new DataFileFactory.CreationException(String.valueOf(key));
        };
        new StatisticsServiceFactory(server, "statistics", files);
        new ServiceCreateRequest(server, domain, new StatisticsServiceDescriptor(), new Configuration[0], true).fire();

        SocketConnection connection = new SocketConnection(new Socket());
        ServiceContext session = new ConnectionContext2(domain, connection, false);
        VfsFile file = new LocalVirtualFile(new VirtualLocalFileDescriptor("/", new AccessPermissions(),
                folder.getRoot().getPath(), false));
        new UserConnectEvent(domain, connection).fire();
        new UserConnectEvent(domain, connection).fire();
        new UserDisconnectEvent(domain, connection, "").fire();
        new UserLoginEvent(domain, session, "user", null, false, "").fire();
        new UserLoginEvent(domain, session, "user", null, true, "").fire();
        new FileUploadEvent(domain, connection, null, file, true, 300L).fire();
        new FileUploadEvent(domain, connection, null, file, false, 900L).fire();
        new FileDownloadEvent(domain, connection, null, file, true, 20L).fire();
        new FileDeleteEvent(domain, connection, null, file, true).fire();

        Statistics statistics = new FileUploadEventSink(domain).dispatch().getStatistics();
        assertEquals(1, statistics.getCurrentSessions());
        assertEquals(2, statistics.getTotalSessions());
        assertEquals(1, statistics.getTotalLogins());
        assertEquals(1L, statistics.getFilesUploaded());
        assertEquals(300L, statistics.getBytesUploaded());
        assertEquals(20L, statistics.getBytesDownloaded());
        assertEquals(1L, statistics.getFilesDeleted());
    }
}
