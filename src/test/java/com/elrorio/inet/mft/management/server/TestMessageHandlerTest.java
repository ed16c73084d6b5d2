package com.elrorio.inet.mft.management.server;

import static org.junit.Assert.assertEquals;

import com.elrorio.inet.BaseRequest;
import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.RequestEventHandler;
import com.elrorio.inet.SourcedEvent;
import com.elrorio.inet.mft.authentication.Authentication;
import com.elrorio.inet.mft.management.common.ErrorMsg;
import com.elrorio.inet.mft.management.common.OkMsg;
import com.elrorio.inet.mft.management.descriptors.CustomAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.messages.TestAuthenticationServiceMsg;
import com.elrorio.inet.mft.management.messages.TestResourceMsg;
import com.elrorio.inet.mft.resources.FtpResourceDescriptor;
import com.elrorio.inet.mft.resources.FtpResourceFactory;
import com.elrorio.inet.mft.subsystems.authentication.custom.CustomAuthenticationServiceFactory;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.serialization.DataFileFactory;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The admin's "Test" buttons: a custom authentication service logs in through the site's own class, a remote
 * FTP resource logs in to the remote server; each answers Ok or Error on the admin's session.
 */
public class TestMessageHandlerTest {

    private final CommonEventContext server = new CommonEventContext("server");
    private final List<BaseRequest> sent = new ArrayList<BaseRequest>();
    private ServerSocket listener;
    private Socket client;
    private ConnectionContext2 admin;

    @Before
    public void setUp() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        listener = new ServerSocket(0, 1, loopback);
        client = new Socket(loopback, listener.getLocalPort());
        admin = new ConnectionContext2(server, new SocketConnection(listener.accept()), false);
        admin.bind(SourcedEvent.class, new RequestEventHandler() {
            public void handle(SourcedEvent event) {
                sent.add(event.getSource());
                event.setHandled();
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        admin.disconnect();
        client.close();
        listener.close();
    }

    public static class SiteAuthentication implements Authentication {
        public boolean perform(String login, String password) {
            return "ann".equals(login) && "right".equals(password);
        }
    }

    @Test
    public void customAuthenticationAnswersOkOnlyForAcceptedCredentials() throws Exception {
        DataFileFactory files = key -> {
            throw new DataFileFactory.CreationException(String.valueOf(key));
        };
        new CustomAuthenticationServiceFactory(server, "custom", files);
        TestMessageHandler handler = new TestMessageHandler(server);

        CustomAuthenticationServiceDescriptor descriptor =
                new CustomAuthenticationServiceDescriptor(SiteAuthentication.class.getName(), null);
        handler.handle(new TestAuthenticationServiceMsg(admin, 1L, descriptor, "ann", "right"));
        handler.handle(new TestAuthenticationServiceMsg(admin, 2L, descriptor, "ann", "wrong"));
        assertEquals(2, sent.size());
        assertEquals(OkMsg.class, sent.get(0).getClass());
        assertEquals(ErrorMsg.class, sent.get(1).getClass());
    }

    @Test
    public void remoteFtpResourceAnswersOkOnlyWhenTheRemoteLoginSucceeds() throws Exception {
        new FtpResourceFactory(server);
        TestMessageHandler handler = new TestMessageHandler(server);
        final ServerSocket remote = new ServerSocket(0, 2, InetAddress.getLoopbackAddress());
        Thread thread = new Thread() {
            public void run() {
                try {
                    for (int session = 0; session < 2; session++) {
                        serveLogin(remote.accept());
                    }
                } catch (Exception e) {
                    // the missing answers fail the test
                }
            }
        };
        thread.start();
        try {
            for (String password : new String[]{"secret", "wrong"}) {
                handler.handle(new TestResourceMsg(admin, 3L, new FtpResourceDescriptor("remote",
                        InetAddress.getLoopbackAddress().getHostAddress(), remote.getLocalPort(),
                        FtpResourceDescriptor.REGULAR, "user", password, true, true, 5000L, null, null, null)));
            }
        } finally {
            remote.close();
        }
        assertEquals(2, sent.size());
        assertEquals(OkMsg.class, sent.get(0).getClass());
        assertEquals(ErrorMsg.class, sent.get(1).getClass());
    }

    private static void serveLogin(Socket socket) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
        Writer out = new OutputStreamWriter(socket.getOutputStream(), "ISO-8859-1");
        String line = "220 ready";
        do {
            out.write((line.startsWith("USER") ? "331 password" : line.startsWith("PASS")
                    ? (line.equals("PASS secret") ? "230 logged in" : "530 denied")
                    : line.startsWith("TYPE") ? "200 type" : line.startsWith("220") ? line : "221 bye") + "\r\n");
            out.flush();
        } while (!line.startsWith("QUIT") && (line = in.readLine()) != null);
        socket.close();
    }
}
