package com.elrorio.inet.mft.subsystems.authentication.pam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.server.DescriptorCollectionEvent;
import com.elrorio.inet.mft.management.server.DescriptorEvent;
import com.elrorio.inet.mft.management.server.DomainEventListener;
import com.elrorio.inet.mft.management.server.ServiceEvent;
import com.elrorio.inet.mft.management.server.ServiceFileEvent;
import com.elrorio.inet.mft.management.server.ServiceStarter;
import com.elrorio.inet.mft.subsystems.authentication.Credentials;
import com.elrorio.inet.mft.subsystems.authentication.InvalidCredentialsException;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.DataSourceFactory;
import com.elrorio.util.serialization.FileSource;
import com.elrorio.util.serialization.xml.XMLFileFactory;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.file.Files;

import org.junit.Test;

public class PamAuthenticationServiceTest {

    // A domain set to PAM authentication: the service is created, described and saved with the domain; it checks
    // the passwords of this machine's users (a user made for the run where the test runs as root).
    @Test
    public void pamServiceIsSavedAndChecksTheHostsPasswords() throws Exception {
        final File directory = Files.createTempDirectory("domain").toFile();
        directory.deleteOnExit();
        CommonEventContext server = new CommonEventContext("server");
        server.bind(ServiceFileEvent.class, new DomainEventListener() {
            public void handleDomainDirectoryRequest(ServiceFileEvent event) {
                event.setFile(directory);
            }
        });
        new PamAuthenticationServiceFactory(server, "pam", new XMLFileFactory(new DataSourceFactory<String>() {
            public DataSource create(String name) {
                new File(name).deleteOnExit();
                return new FileSource(name);
            }

            public void dispose() {
            }
        }));
        Domain domain = new Domain(server, "domain", "");
        new ServiceEvent(server, domain).dispatch();
        ServiceStarter starter = new ServiceStarter(server, domain);
        starter.startServices(new ServiceDescriptor[] {new PamAuthenticationServiceDescriptor(true, "users")},
                new Configuration[0]);
        PamAuthenticationService service = (PamAuthenticationService) starter.getServices().get(0);

        PamAuthenticationServiceDescriptor described = (PamAuthenticationServiceDescriptor)
                new DescriptorEvent(server, domain, service).dispatch().getDescriptor();
        assertEquals(true, described.isDebugEnabled());
        assertEquals("users", described.getAccountTemplate());
        ServiceDescriptor[] saved = new DescriptorCollectionEvent(server, domain).dispatch().getDescriptors();
        assertEquals("users", ((PamAuthenticationServiceDescriptor) saved[0]).getAccountTemplate());

        String address = InetAddress.getLoopbackAddress().getHostAddress();
        String user = "mftpam" + ProcessHandle.current().pid() % 10000;
        boolean root = "root".equals(System.getProperty("user.name"));
        if (root) {
            run("useradd", "-M", user);
        }
        try {
            if (root) {
                Process process = new ProcessBuilder("chpasswd").start();
                try (OutputStream in = process.getOutputStream()) {
                    in.write((user + ":Right-pw-1\n").getBytes("US-ASCII"));
                }
                assertEquals(0, process.waitFor());
                service.authenticate(new Credentials(user, "Right-pw-1", address, "domain"));
            }
            try {
                service.authenticate(new Credentials(user, "wrong", address, "domain"));
                fail();
            } catch (InvalidCredentialsException expected) {
            }
        } finally {
            if (root) {
                run("userdel", user);
            }
        }
    }

    private static void run(String... command) throws Exception {
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }
}
