package com.elrorio.inet.mft.subsystems.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elrorio.inet.BaseRequest;
import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.RequestEventHandler;
import com.elrorio.inet.SourcedEvent;
import com.elrorio.inet.mft.management.common.OkMsg;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.messages.GetWebConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SetWebConfigurationMsg;
import com.elrorio.inet.mft.management.messages.WebConfigurationMsg;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.util.IOTools;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.gui.containers.ListPanel;
import com.elrorio.util.serialization.ComponentCodec;
import com.elrorio.util.serialization.ComponentFile;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.FileSource;
import com.elrorio.util.serialization.MemorySource;
import com.elrorio.util.serialization.xml.XMLDataReader;
import com.elrorio.util.serialization.xml.XMLDataWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JettyServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static final String HOST = InetAddress.getLoopbackAddress().getHostAddress();

    private static int freePort() throws IOException {
        ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        int port = probe.getLocalPort();
        probe.close();
        return port;
    }

    private static WebConfiguration httpOn(int port) {
        return new WebConfiguration(true, HOST, port, false, HOST, 443, "", null, false, false, true, "", false, "");
    }

    private static String statusLine(int port) throws IOException {
        Socket socket = new Socket(HOST, port);
        try {
            socket.setSoTimeout(10000);
            OutputStream out = socket.getOutputStream();
            out.write(("GET /missing HTTP/1.0\r\nHost: " + HOST + "\r\n\r\n").getBytes("ISO-8859-1"));
            out.flush();
            return new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1")).readLine();
        } finally {
            socket.close();
        }
    }

    @Test
    public void webServerListensOnTheConfiguredPortAndMovesWhenItChanges() throws Exception {
        int first = freePort();
        DataFile<WebConfiguration> file = new ComponentFile<WebConfiguration>(new MemorySource(),
                new ComponentCodec<WebConfiguration>(new XMLDataReader<WebConfiguration>(),
                        new XMLDataWriter<WebConfiguration>()));
        file.write(httpOn(first));
        File module = folder.newFolder("module");
        WebApplicationConfiguration application = new WebApplicationConfiguration("/", module.getPath(),
                folder.newFolder("temp").getPath(), new File(module, "logo").getPath(), module.getPath(), "login");
        CommonEventContext server = new CommonEventContext("server");
        JettyService jetty = new JettyService(file, application, new File(folder.getRoot(), "keystore"));
        jetty.start(server);
        try {
            assertTrue(statusLine(first).startsWith("HTTP/1.1 404"));

            ConnectionContext2 admin = new ConnectionContext2(server, new SocketConnection(new Socket()), false);
            final List<BaseRequest> sent = new ArrayList<BaseRequest>();
            admin.bind(SourcedEvent.class, new RequestEventHandler() {
                public void handle(SourcedEvent event) {
                    sent.add(event.getSource());
                    event.setHandled();
                }
            });
            int second = freePort();
            jetty.handle(new SetWebConfigurationMsg(admin, 1L, httpOn(second), new TaggedProperties[0], new byte[0]));
            assertEquals(OkMsg.class, sent.get(0).getClass());
            assertTrue(statusLine(second).startsWith("HTTP/1.1 404"));
            assertEquals(second, file.read().getHttpPort());
            try {
                statusLine(first);
                fail();
            } catch (IOException expected) {
            }
        } finally {
            jetty.stop();
        }
    }

    // With no web settings file the server answers a configuration that excludes no cipher (null): the settings
    // dialog's cipher list, given it as WebConfigurationPanel hands it on, checks every default cipher.
    @Test
    public void withoutItsFileTheAnswerLeavesEveryCipherChecked() throws Exception {
        System.setProperty("java.awt.headless", "true");
        File module = folder.newFolder("module");
        IOTools.writeFile(new byte[] {1}, new File(module, "logo")); // installed with the web application
        JettyService jetty = new JettyService(new WebConfigurationFile(new FileSource(new File(module, "web"))),
                new WebApplicationConfiguration("/", module.getPath(), folder.newFolder("temp").getPath(),
                        new File(module, "logo").getPath(), module.getPath(), "login"), new File(module, "keystore"));
        CommonEventContext server = new CommonEventContext("server");
        jetty.start(server);
        try {
            ConnectionContext2 admin = new ConnectionContext2(server, new SocketConnection(new Socket()), false);
            final List<BaseRequest> sent = new ArrayList<BaseRequest>();
            admin.bind(SourcedEvent.class, (RequestEventHandler) event -> {
                sent.add(event.getSource());
                event.setHandled();
            });
            jetty.handle(new GetWebConfigurationMsg(admin, 1L));
            WebConfigurationMsg answer = (WebConfigurationMsg) sent.get(0);
            ListPanel ciphers = new ListPanel(new CommonEventContext("client"), answer.getDefaultCiphers(), false);
            ciphers.setUnselectedElements(answer.getConfiguration().getExcludedCiphers());
            assertArrayEquals(answer.getDefaultCiphers(), ciphers.getSelectedElements());
        } finally {
            jetty.stop();
        }
    }
}
