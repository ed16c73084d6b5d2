package com.elrorio.inet.mft.management.client.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elrorio.inet.BaseRequest;
import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.inet.HandledEvent;
import com.elrorio.inet.RequestEventHandler;
import com.elrorio.inet.SourcedEvent;
import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.client.ClientConnector;
import com.elrorio.inet.mft.management.client.ClientController;
import com.elrorio.inet.mft.management.common.ErrorMsg;
import com.elrorio.inet.mft.management.common.ErrorMsgAssembler;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.GetIdRequest$Handler;
import com.elrorio.inet.mft.management.common.HelloMsg;
import com.elrorio.inet.mft.management.common.HelloMsgAssembler;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.OkMsg;
import com.elrorio.inet.mft.management.common.OkMsgAssembler;
import com.elrorio.inet.mft.management.common.PasswordMsgAssembler;
import com.elrorio.inet.mft.management.messages.RunTriggerMessage;
import com.elrorio.inet.mft.subsystems.management.service.ServerManagementService;
import com.elrorio.inet.mft.subsystems.triggers.ExpressionContextFactory;
import com.elrorio.inet.mft.subsystems.triggers.TriggerService;
import com.elrorio.inet.mft.subsystems.triggers.ValueFactory;
import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.inet.ssl.SelfSignedCertificate;
import com.elrorio.inet.util.connection.SSLSocketConnection;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.serialization.ComponentCodec;
import com.elrorio.util.serialization.ComponentFile;
import com.elrorio.util.serialization.MemorySource;
import com.elrorio.util.serialization.xml.XMLDataReader;
import com.elrorio.util.serialization.xml.XMLDataWriter;
import com.elrorio.util.workflow.ExpressionContext;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The client's management session on loopback against the server's own session handlers. The login presents the
 * certificate of the client's key store to a server that requires one, then stops at the password (its charset
 * name is hidden); "Run now" on a trigger goes to the management session, stops at the message's hidden charset,
 * and the server's answer to that message runs the domain's TriggerService or reports an unknown domain. The SSL
 * context stands where SSLContextTools would make it from the key store (its provider and protocol names are
 * hidden); the server's start stops at its empty configuration after taking its server context.
 */
public class ManagementSessionTest {

    private final CommonEventContext server = new CommonEventContext("server");
    private final CommonEventContext client = new CommonEventContext("client");
    private final List<BaseRequest> sent = new ArrayList<BaseRequest>();
    private ServerSocket listener;
    private ServerManagementService management;

    @Before
    public void setUp() throws Exception {
        listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        management = new ServerManagementService(emptyFile(), emptyFile(), "");
        try {
            management.start(server);
        } catch (Exception stop) {
            // the empty configuration; the handlers have their server context
        }
    }

    @After
    public void tearDown() throws Exception {
        listener.close();
    }

    private static <T> ComponentFile<T> emptyFile() {
        return new ComponentFile<T>(new MemorySource(), new ComponentCodec<T>(new XMLDataReader<T>(), new XMLDataWriter<T>()));
    }

    @Test
    public void loginPresentsTheKeyStoreCertificate() throws Exception {
        SelfSignedCertificate self = new SelfSignedCertificate();
        KeyPair keys = self.keyPair;
        Certificate certificate = self.certificate;
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        store.load(null, null);
        store.setKeyEntry("manager", keys.getPrivate(), new char[0], new Certificate[] {certificate});
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(store, new char[0]);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(store);
        final SSLContext sslContext = SSLContext.getInstance(SSLContext.getDefault().getDefaultSSLParameters().getProtocols()[0]);
        sslContext.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);

        final BlockingQueue<Object> presented = new LinkedBlockingQueue<Object>();
        new Thread() {
            public void run() {
                try {
                    // as the server management service protects its connections, then says hello
                    SSLSocketConnection connection = new SSLSocketConnection(new SocketConnection(listener.accept()),
                            sslContext.getSocketFactory());
                    connection.setOwner(true);
                    connection.getSocket().setUseClientMode(false);
                    connection.getSocket().setNeedClientAuth(true);
                    presented.add(connection.getSocket().getSession().getPeerCertificates()[0]);
                    ConnectionContext2 session = new ConnectionContext2(server, connection, false);
                    management.handle(new ConnectionEvent2(server, session));
                    new HelloMsg(session, 0).send();
                    new HandledEvent(session).process();
                } catch (Exception e) {
                    presented.add(e);
                }
            }
        }.start();

        try {
            ClientController.login(client, new ManagerConfiguration(InetAddress.getLoopbackAddress().getHostAddress(),
                    listener.getLocalPort(), "secret", 5000L, false), sslContext, new ManagerMsgAssembler[] {
                    new HelloMsgAssembler(), new PasswordMsgAssembler(), new OkMsgAssembler(), new ErrorMsgAssembler()});
            fail();
        } catch (HandleException stop) {
            // the password's hidden charset
        }
        assertEquals(certificate, presented.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void runNowGoesToTheSessionAndTheServerRunsTheDomainsTrigger() throws Exception {
        final Socket socket = new Socket(InetAddress.getLoopbackAddress(), listener.getLocalPort());
        ConnectionContext2 admin = new ConnectionContext2(server, new SocketConnection(listener.accept()), false);
        admin.bind(SourcedEvent.class, new RequestEventHandler() {
            public void handle(SourcedEvent event) {
                sent.add(event.getSource());
                event.setHandled();
            }
        });
        final List<ClientConnector> asked = new ArrayList<ClientConnector>();
        client.bind(ClientConnector.class, new ClientConnector.Handler() {
            public void handle(ClientConnector request) {
                asked.add(request);
                ConnectionContext2 session = new ConnectionContext2(client, new SocketConnection(socket), false);
                session.bind(GetIdRequest.class, new GetIdRequest$Handler() {
                    public void handle(GetIdRequest id) {
                        id.setId(1);
                    }
                });
                request.setServiceContext(session);
            }
        });
        Object outcome = runNow("domain", "nightly");
        assertEquals(1, asked.size());
        assertTrue(outcome instanceof UnsupportedEncodingException);

        Domain domain = new Domain(server, "domain", "");
        Trigger trigger = new Trigger("nightly", "", CurrentTimeEvent.class, null, new ActionContext[0], false, true);
        TriggerService triggers = new TriggerService(domain, new ExpressionContextFactory() {
            public ExpressionContext create(Object object) {
                return null;
            }
        }, new ValueFactory() {
            public Object create(Class valueType, String valueTemplate, ExpressionContext context) {
                return null;
            }
        }, Executors.newSingleThreadExecutor(), new Trigger[] {trigger});
        management.handle(new RunTriggerMessage(admin, 2, "domain", "nightly"));
        triggers.start(domain);
        management.handle(new RunTriggerMessage(admin, 3, "domain", "nightly"));
        management.handle(new RunTriggerMessage(admin, 4, "unknown", "nightly"));
        assertEquals(Arrays.asList(ErrorMsg.class, OkMsg.class, ErrorMsg.class),
                Arrays.asList(sent.get(0).getClass(), sent.get(1).getClass(), sent.get(2).getClass()));
        admin.disconnect();
        socket.close();
    }

    // as DomainTriggersPanel runs a trigger: the task tells its panel how the run ended
    private Object runNow(String domain, String trigger) throws Exception {
        final BlockingQueue<Object> outcome = new LinkedBlockingQueue<Object>();
        new PostEventTask(new BackgroundTaskView() {
            public void setIndeterminate(boolean indeterminate) {
            }

            public void setMessage(String message) {
            }

            public void open(BackgroundTask task) {
            }

            public void close() {
            }
        }, client).onValueChanged(new Displayable() {
            public void onTaskDone(ValueChangeListener task) {
                outcome.add("done");
            }

            public void onTaskError(ValueChangeListener task, Exception error) {
                outcome.add(error);
            }
        }, domain, trigger);
        return outcome.poll(10, TimeUnit.SECONDS);
    }
}
