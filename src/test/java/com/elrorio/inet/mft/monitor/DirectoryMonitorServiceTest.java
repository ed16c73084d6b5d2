package com.elrorio.inet.mft.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.DirectoryMonitorServiceDescriptor;
import com.elrorio.inet.mft.management.server.MonitorServiceFactory;
import com.elrorio.inet.mft.management.server.ServiceCreateRequest;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DirectoryRequest;
import com.elrorio.inet.vfs.LocalVirtualFile;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.Request.RequestException;
import com.elrorio.util.serialization.DataFileFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DirectoryMonitorServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final BlockingQueue<AbstractDirectoryMonitorEvent> events =
            new LinkedBlockingQueue<AbstractDirectoryMonitorEvent>();

    private class Recorder implements DirectoryMonitorFileAddedEventHandler, DirectoryMonitorFileDeletedEventHandler,
            DirectoryMonitorQuotaExceededEventHandler {
        public void handle(DirectoryMonitorFileAddedEvent event) {
            events.add(event);
        }

        public void handle(DirectoryMonitorFileDeletedEvent event) {
            events.add(event);
        }

        public void handle(DirectoryMonitorQuotaExceededEvent event) {
            events.add(event);
        }
    }

    private AbstractDirectoryMonitorEvent next() throws InterruptedException {
        AbstractDirectoryMonitorEvent event = events.poll(10, TimeUnit.SECONDS);
        assertTrue("no monitor event", event != null);
        return event;
    }

    @Test
    public void runningMonitorReportsAddedAndDeletedFilesAndEnforcesItsQuota() throws Exception {
        CommonEventContext server = new CommonEventContext("server");
        Domain domain = new Domain(server, "domain", "");
        DataFileFactory files = key -> {
            throw new DataFileFactory.CreationException(String.valueOf(key));
        };
        new MonitorServiceFactory(server, "monitors", files);
        File dir = folder.newFolder("in");
        DirectoryMonitor monitor = new DirectoryMonitor("in", dir.getPath(), 50L, true, false, true, false,
                new DirectoryQuota(100L), null, null);
        new ServiceCreateRequest(server, domain, new DirectoryMonitorServiceDescriptor(new DirectoryMonitor[]{monitor}),
                new Configuration[0], true).fire();
        Recorder recorder = new Recorder();
        domain.bind(DirectoryMonitorFileAddedEvent.class, recorder);
        domain.bind(DirectoryMonitorFileDeletedEvent.class, recorder);
        domain.bind(DirectoryMonitorQuotaExceededEvent.class, recorder);
        domain.start();
        try {
            File outside = folder.newFile("data.bin");
            FileOutputStream out = new FileOutputStream(outside);
            out.write(new byte[150]);
            out.close();
            assertTrue(outside.setLastModified(System.currentTimeMillis() - 10000L));
            File file = new File(dir, "data.bin");
            assertTrue(outside.renameTo(file));

            assertTrue(next() instanceof DirectoryMonitorQuotaExceededEvent);
            DirectoryMonitorFileAddedEvent added = (DirectoryMonitorFileAddedEvent) next();
            assertEquals(file.getAbsolutePath(), added.getFile());
            try {
                domain.post(new DirectoryRequest(new Account("user", "user", new char[0], new VirtualFileDescriptor[0], null),
                        new LocalVirtualFile(new VirtualLocalFileDescriptor("/data.bin", new AccessPermissions(),
                                file.getAbsolutePath(), false))));
                fail();
            } catch (RequestException expected) {
            }

            assertTrue(file.delete());
            DirectoryMonitorFileDeletedEvent deleted = (DirectoryMonitorFileDeletedEvent) next();
            assertEquals(file.getAbsolutePath(), deleted.getFile());
        } finally {
            domain.stop();
        }
    }
}
