package com.elrorio.inet.mft.management.server;

import static org.junit.Assert.assertEquals;

import com.elrorio.inet.AccessCheckEvent;
import com.elrorio.inet.AccessDeniedException;
import com.elrorio.inet.BaseRequest;
import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.RequestEventHandler;
import com.elrorio.inet.SourcedEvent;
import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.inet.mft.management.common.OkMsg;
import com.elrorio.inet.mft.management.common.SecurityServiceConfiguration;
import com.elrorio.inet.mft.management.messages.SetSecurityServiceConfigurationMsg;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.serialization.ComponentCodec;
import com.elrorio.util.serialization.ComponentFile;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.MemorySource;
import com.elrorio.util.serialization.xml.XMLDataReader;
import com.elrorio.util.serialization.xml.XMLDataWriter;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ManagementLockoutTest {

    // The security settings sent by the client apply their authentication limits: the failed management logins
    // the server management service reports block the address until the restoring time has passed.
    @Test
    public void failedManagementLoginsBlockTheAddressUntilTheRestoringTime() throws Exception {
        CommonEventContext server = new CommonEventContext("server");
        DataFile<SecurityServiceConfiguration> file = new ComponentFile<SecurityServiceConfiguration>(new MemorySource(),
                new ComponentCodec<SecurityServiceConfiguration>(new XMLDataReader<SecurityServiceConfiguration>(),
                        new XMLDataWriter<SecurityServiceConfiguration>()));
        file.write(new SecurityServiceConfiguration(new IPAccessRule[0], null, null, null, null));
        UserDataManager manager = new UserDataManager(server, file);

        InetAddress loopback = InetAddress.getLoopbackAddress();
        try (ServerSocket listener = new ServerSocket(0, 1, loopback);
             Socket client = new Socket(loopback, listener.getLocalPort())) {
            ConnectionContext2 admin = new ConnectionContext2(server, new SocketConnection(listener.accept()), false);
            final List<BaseRequest> sent = new ArrayList<BaseRequest>();
            admin.bind(SourcedEvent.class, new RequestEventHandler() {
                public void handle(SourcedEvent event) {
                    sent.add(event.getSource());
                    event.setHandled();
                }
            });
            manager.handle(new SetSecurityServiceConfigurationMsg(admin, 1L,
                    new SecurityServiceConfiguration(new IPAccessRule[0], null, 2, 60000L, 1L)));
            assertEquals(OkMsg.class, sent.get(0).getClass());

            String address = loopback.getHostAddress();
            new UserLoginEvent(server, admin, "", null, false, "").fire();
            assertEquals(true, allowed(server, address));
            new UserLoginEvent(server, admin, "", null, false, "").fire();
            new UserLoginEvent(server, admin, "", null, false, "").fire();
            assertEquals(false, allowed(server, address));

            Thread.sleep(20);
            new CurrentTimeEvent(server).fire();
            assertEquals(true, allowed(server, address));
            admin.disconnect();
        }
    }

    private static boolean allowed(CommonEventContext server, String address) throws Exception {
        try {
            server.post(new AccessCheckEvent(address, 1, false));
            return true;
        } catch (AccessDeniedException denied) {
            return false;
        }
    }
}
