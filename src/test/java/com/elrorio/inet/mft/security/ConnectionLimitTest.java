package com.elrorio.inet.mft.security;

import static org.junit.Assert.assertEquals;

import com.elrorio.inet.AccessCheckEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.MaxConcurrentConnectionsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxIPConnectionsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.server.LimitServiceFactory;
import com.elrorio.inet.mft.management.server.MaxIPConnectionsHandler;
import com.elrorio.inet.mft.management.server.ServiceCreateRequest;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.Request.RequestException;
import com.elrorio.util.serialization.DataFileFactory;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The limit services refuse a new connection once more than their maximum are counted.
 */
public class ConnectionLimitTest {

    private ServerSocket listener;
    private Socket client;
    private SocketConnection connection;
    private CommonEventContext server;
    private Domain domain;

    @Before
    public void setUp() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        listener = new ServerSocket(0, 1, loopback);
        client = new Socket(loopback, listener.getLocalPort());
        connection = new SocketConnection(listener.accept());
        server = new CommonEventContext("server");
        domain = new Domain(server, "domain", "");
        DataFileFactory files = key -> {
            throw new DataFileFactory.CreationException(String.valueOf(key));
        };
        new MaxIPConnectionsHandler(server, "ip", files);
        new LimitServiceFactory(server, "all", files);
    }

    @After
    public void tearDown() throws Exception {
        connection.close();
        client.close();
        listener.close();
    }

    private boolean allowed() {
        try {
            domain.post(new AccessCheckEvent(connection.getRemoteAddress(), 21, true));
            return true;
        } catch (RequestException refused) {
            return false;
        }
    }

    private void checkLimitOfOne(ServiceDescriptor descriptor) throws Exception {
        new ServiceCreateRequest(server, domain, descriptor, new Configuration[0], true).fire();
        new UserConnectEvent(domain, connection).fire();
        assertEquals(true, allowed());
        new UserConnectEvent(domain, connection).fire();
        assertEquals(false, allowed());
        domain.post(new AccessCheckEvent(connection.getRemoteAddress(), 21, false));
        new UserDisconnectEvent(domain, connection, "").fire();
        assertEquals(true, allowed());
    }

    @Test
    public void connectionsPerAddressAreLimited() throws Exception {
        checkLimitOfOne(new MaxIPConnectionsServiceDescriptor(1));
    }

    @Test
    public void connectionsOfTheDomainAreLimited() throws Exception {
        checkLimitOfOne(new MaxConcurrentConnectionsServiceDescriptor(1));
    }
}
