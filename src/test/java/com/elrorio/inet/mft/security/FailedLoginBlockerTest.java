package com.elrorio.inet.mft.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.elrorio.inet.AccessCheckEvent;
import com.elrorio.inet.AccessDeniedException;
import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.IPAuthorizationServiceDescriptor;
import com.elrorio.inet.mft.management.server.IPAuthorizationService;
import com.elrorio.inet.mft.management.server.ServiceCreateRequest;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.serialization.DataFileFactory;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FailedLoginBlockerTest {

    private ServerSocket listener;
    private Socket client;
    private Socket accepted;
    private Domain domain;
    private ServiceContext session;
    private String address;

    @Before
    public void setUp() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        address = loopback.getHostAddress();
        listener = new ServerSocket(0, 1, loopback);
        client = new Socket(loopback, listener.getLocalPort());
        accepted = listener.accept();

        CommonEventContext server = new CommonEventContext("server");
        domain = new Domain(server, "domain", "");
        session = new ConnectionContext2(domain, new SocketConnection(accepted), false);
        DataFileFactory files = key -> {
            throw new DataFileFactory.CreationException(String.valueOf(key));
        };
        new IPAuthorizationService(server, "blocker", files);
        new IPAccessRuleManager(domain, new IPAccessRule[]{new IPAccessRule("*", "any", true)});
        new ServiceCreateRequest(server, domain, new IPAuthorizationServiceDescriptor(2, 60000L, 1L),
                new Configuration[0], true).fire();
    }

    @After
    public void tearDown() throws Exception {
        client.close();
        accepted.close();
        listener.close();
    }

    private void login(boolean success) throws Exception {
        new UserLoginEvent(domain, session, "user", null, success, "").fire();
    }

    private boolean allowed() throws Exception {
        try {
            domain.post(new AccessCheckEvent(address, 21, true));
            return true;
        } catch (AccessDeniedException denied) {
            return false;
        }
    }

    @Test
    public void repeatedFailedLoginsBlockTheAddressUntilTheDelayEnds() throws Exception {
        final int[] blocked = new int[1];
        domain.bind(IPBlockedEvent.class, new IPBlockedHandler() {
            public void handle(IPBlockedEvent event) {
                blocked[0]++;
            }
        });
        login(false);
        login(true);
        login(false);
        assertEquals(true, allowed());
        login(false);
        assertEquals(false, allowed());
        assertEquals(1, blocked[0]);

        Thread.sleep(20);
        new CurrentTimeEvent(domain).fire();
        assertEquals(true, allowed());
    }
}
