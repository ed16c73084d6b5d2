package com.elrorio.inet.mft.management.server;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.messages.KickUserMsg;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.util.event.CommonEventContext;

import java.net.Socket;

import org.junit.Test;

public class PolicyHandlerTest {

    @Test
    public void kickClosesEverySessionOfTheUserOnly() throws Exception {
        CommonEventContext server = new CommonEventContext("server");
        PolicyHandler policy = new PolicyHandler(server);
        Domain domain = new Domain(server, "domain", "");
        new ServiceEvent(server, domain).dispatch();

        ConnectionContext2[] sessions = new ConnectionContext2[3];
        for (int i = 0; i < sessions.length; i++) {
            sessions[i] = new ConnectionContext2(domain, new SocketConnection(new Socket()), false);
            new UserLoginEvent(domain, sessions[i], i < 2 ? "user" : "other", null, true, "").fire();
        }
        ConnectionContext2 admin = new ConnectionContext2(server, new SocketConnection(new Socket()), false);
        policy.handle(new KickUserMsg(admin, 1L, "domain", "user", false));

        assertTrue(sessions[0].isClosed());
        assertTrue(sessions[1].isClosed());
        assertFalse(sessions[2].isClosed());
    }
}
