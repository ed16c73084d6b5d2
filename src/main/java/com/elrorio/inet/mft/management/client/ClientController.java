package com.elrorio.inet.mft.management.client;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.HandledEvent;
import com.elrorio.inet.HandlerVisitor;
import com.elrorio.inet.RequestEventHandler;
import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.SourcedEvent;
import com.elrorio.inet.mft.management.common.AbstractManagerService;
import com.elrorio.inet.mft.management.common.ErrorMsg;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.GetIdRequest$Handler;
import com.elrorio.inet.mft.management.common.HelloMsg;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.MessageChannel;
import com.elrorio.inet.mft.management.common.OkMsg;
import com.elrorio.inet.mft.management.common.PasswordMsg;
import com.elrorio.inet.util.connection.SSLSocketConnection;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.util.Assert;
import com.elrorio.util.Sequence;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.FileSource;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;

/**
 * Keeps the client's session with the server's management service: answers ServerConnector by logging in anew
 * (TLS connection that presents the certificate of the client's key store, the server's hello, the password from
 * the client configuration file, ok or error) and
 * ClientConnector with the open session, logging in first when there is none. In the session it writes
 * and reads the framed messages of the MessageChannel and numbers the outgoing messages.
 */
public class ClientController extends AbstractManagerService implements ClientConnector.Handler, ServerConnector.Handler {

    public static final String KEYSTORE_FILE = "client.jks";

    private final DataSource configurationSource;
    private ServiceContext session;

    public ClientController(EventContext context) throws Exception {
        this(context, new FileSource(ConfigurationLoader.CONFIGURATION_FILE));
    }

    public ClientController(EventContext context, DataSource configurationSource) throws Exception {
        super(context, KEYSTORE_FILE, "", new ManagerConfiguration());
        Assert.notNull(configurationSource);
        this.configurationSource = configurationSource;
        context.bind(ClientConnector.class, this);
        context.bind(ServerConnector.class, this);
    }

    public synchronized void handle(ServerConnector request) {
        close();
        try {
            configuration = new ConfigurationLoader(request.getContext(), configurationSource).load().getConfiguration();
            session = login(context, configuration, sslContext, ASSEMBLERS);
        } catch (Exception e) {
            throw new HandleException(e, request);
        }
        request.setConnected();
    }

    public synchronized void handle(ClientConnector request) {
        if (session == null || !session.isConnected()) {
            handle(new ServerConnector(request.getContext()));
        }
        request.setServiceContext(session);
    }

    private void close() {
        if (session != null) {
            session.disconnect();
            session = null;
        }
    }

    /**
     * Logs in to a management service: TLS connection with the given context's key, the server's hello, the
     * password, ok or error. The session reads and writes the messages of the given assemblers.
     */
    public static ServiceContext login(EventContext context, ManagerConfiguration configuration, SSLContext sslContext,
            ManagerMsgAssembler[] assemblers) throws Exception {
        Socket socket = new Socket();
        socket.connect(new InetSocketAddress(configuration.getHost(), configuration.getPort()),
                (int) configuration.getConnectionTimeout());
        SSLSocketConnection connection = new SSLSocketConnection(new SocketConnection(socket),
                sslContext.getSocketFactory());
        connection.setOwner(true);
        connection.getSocket().setUseClientMode(true);
        connection.setShutdownSSL(true);
        connection.setTimeout(configuration.getConnectionTimeout());

        ServiceContext session = new ConnectionContext2(context, connection, false);
        new Session(session, assemblers);
        try {
            ManagerMsg hello = (ManagerMsg) new HandledEvent(session).process().getResult();
            if (!(hello instanceof HelloMsg)) {
                throw new IOException(String.valueOf(hello));
            }
            PasswordMsg.createOutgoing(session, configuration.getPassword()).send();
            ManagerMsg reply = (ManagerMsg) new HandledEvent(session).process().getResult();
            if (reply instanceof ErrorMsg) {
                throw new IOException(((ErrorMsg) reply).getMessage());
            }
            if (!(reply instanceof OkMsg)) {
                throw new IOException(String.valueOf(reply));
            }
            return session;
        } catch (Exception e) {
            session.disconnect();
            throw e;
        }
    }

    /**
     * The handlers bound in one session context.
     */
    private static final class Session implements RequestEventHandler, HandlerVisitor, GetIdRequest$Handler {
        private final MessageChannel channel = new MessageChannel();
        private final Sequence ids = new Sequence(0, Integer.MAX_VALUE);

        Session(ServiceContext session, ManagerMsgAssembler[] assemblers) {
            for (ManagerMsgAssembler assembler : assemblers) {
                session.setAttribute(new Integer(assembler.getMessageType()), assembler);
                session.setAttribute(assembler.getMessageClass(), assembler);
            }
            session.bind(SourcedEvent.class, this);
            session.bind(HandledEvent.class, this);
            session.bind(GetIdRequest.class, this);
        }

        public void handle(SourcedEvent event) {
            try {
                channel.writeMessage((ManagerMsg) event.getSource());
                event.setHandled();
            } catch (IOException e) {
                event.getContext().disconnect();
                throw new HandleException(e, event);
            }
        }

        public void handle(HandledEvent event) {
            try {
                event.setResult(channel.readMessage(event.getContext()));
            } catch (IOException e) {
                event.getContext().disconnect();
                throw new HandleException(e, event);
            }
        }

        public void handle(GetIdRequest request) {
            request.setId(ids.nextValue());
        }
    }
}
