/*
 * Runs a management endpoint that accepts manager connections on a configured host and port,
 * secures each one with TLS and a password check, and then serves manager messages. startEngine
 * runs a SessionConnectionTask on its own thread. For each new connection,
 * handle(ConnectionEvent2) stores an ID sequence and a MessageChannel on the connection context,
 * registers the message assemblers and binds the per-session handlers. handle(DispatchEvent) then
 * does the handshake: access check, TLS wrap, hello, password, and Ok or Error. After that,
 * messages read through handle(HandledEvent) reach the typed handlers, which reply with Ok, Error
 * or data messages. The configuration, SSL context and connection task are shared by all sessions,
 * and actualStart must read the configuration and build the SSL context before the engine starts.
 */
package com.elrorio.inet.mft.subsystems.management.service;

import com.elrorio.inet.AccessCheckEvent;
import com.elrorio.inet.HandledEvent;
import com.elrorio.inet.SourcedEvent;
import com.elrorio.inet.DispatchEvent;
import com.elrorio.inet.SessionConnectionTask;
import com.elrorio.inet.TransferEventHandler2;
import com.elrorio.inet.ContextHandler;
import com.elrorio.inet.HandlerVisitor;
import com.elrorio.inet.mft.common.ManagerConnectedEvent;
import com.elrorio.inet.mft.common.ManagerDisconnectedEvent;
import com.elrorio.inet.mft.common.DomainResolver;
import com.elrorio.inet.mft.common.DomainListRequest;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.PathPairRequest;
import com.elrorio.inet.mft.management.common.ErrorMsg;
import com.elrorio.inet.mft.management.common.ErrorMsgAssembler;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.GetIdRequest$Handler;
import com.elrorio.inet.mft.management.common.HelloMsg;
import com.elrorio.inet.mft.management.common.HelloMsgAssembler;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.ManagerMsgUnknown;
import com.elrorio.inet.mft.management.common.ManagerMsgUnknown$Handler;
import com.elrorio.inet.mft.management.common.MessageChannel;
import com.elrorio.inet.mft.management.common.OkMsg;
import com.elrorio.inet.mft.management.common.OkMsgAssembler;
import com.elrorio.inet.mft.management.common.PasswordMsg;
import com.elrorio.inet.mft.management.common.PasswordMsgAssembler;
import com.elrorio.inet.mft.management.messages.GetManagerConfigurationMsg;
import com.elrorio.inet.mft.management.messages.GetManagerConfigurationMsg$Handler;
import com.elrorio.inet.mft.management.messages.GetManagerConfigurationMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GetSearchingServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.GetSearchingServiceConfigurationMsg$Handler;
import com.elrorio.inet.mft.management.messages.GetSearchingServiceConfigurationMsg$Assembler;
import com.elrorio.inet.mft.management.messages.HeartBeatMsg;
import com.elrorio.inet.mft.management.messages.HeartBeatMsg$Handler;
import com.elrorio.inet.mft.management.messages.HeartBeatMsg$Assembler;
import com.elrorio.inet.mft.management.messages.ManagerConfigurationMsg;
import com.elrorio.inet.mft.management.messages.ManagerConfigurationMsg$Assembler;
import com.elrorio.inet.mft.management.messages.QuitMsg;
import com.elrorio.inet.mft.management.messages.QuitMsg$Handler;
import com.elrorio.inet.mft.management.messages.QuitMsg$Assembler;
import com.elrorio.inet.mft.management.messages.RunTriggerMessage;
import com.elrorio.inet.mft.management.messages.RunTriggerMessage$Handler;
import com.elrorio.inet.mft.management.messages.RunTriggerMessage$Assembler;
import com.elrorio.inet.mft.management.messages.SearchingServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SearchingServiceConfigurationMsg$Assembler;
import com.elrorio.inet.mft.management.messages.SetManagerConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SetManagerConfigurationMsg$Handler;
import com.elrorio.inet.mft.management.messages.SetManagerConfigurationMsg$Assembler;
import com.elrorio.inet.mft.management.messages.SetSearchingServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SetSearchingServiceConfigurationMsg$Handler;
import com.elrorio.inet.mft.management.messages.SetSearchingServiceConfigurationMsg$Assembler;
import com.elrorio.inet.mft.management.messages.StartFileIndexingMsg;
import com.elrorio.inet.mft.management.messages.StartFileIndexingMsg$Handler;
import com.elrorio.inet.mft.management.messages.StartFileIndexingMsg$Assembler;
import com.elrorio.inet.mft.management.server.TimeoutEvent;
import com.elrorio.inet.mft.management.server.BaseManagerService;
import com.elrorio.inet.mft.SearchingRequest;
import com.elrorio.inet.mft.subsystems.searching.SearchingServiceConfiguration;
import com.elrorio.inet.mft.ConfigurationRequest;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.mft.BareRequest;
import com.elrorio.inet.RequestEventHandler;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.V2Handler;
import com.elrorio.inet.UpdateHandler;
import com.elrorio.inet.NotifyEvent;
import com.elrorio.inet.FileInfoHandler;
import com.elrorio.inet.TransferEventHandler6;
import com.elrorio.inet.ContextEvent3;
import com.elrorio.inet.ContextEvent4;
import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.inet.ConnectionEvent3;
import com.elrorio.util.net.PortRange;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.ConnectionTask;
import com.elrorio.inet.util.connection.PassiveSocketConnector;
import com.elrorio.inet.util.connection.SSLSocketConnection;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.PropertyOrderDelegate;
import com.elrorio.inet.vfs.ExcludedPropertiesDelegate;
import com.elrorio.inet.StatusEvent3;
import com.elrorio.util.Assert;
import com.elrorio.util.Sequence;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.net.ssl.SSLContextTools;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.xml.XMLDataWriter;
import com.elrorio.util.service.AbstractService;
import com.elrorio.util.task.MultiThreadedExecutor;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.security.KeyStore;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;

public class ServerManagementService extends AbstractService<EventContext>
        implements GetIdRequest$Handler, RequestEventHandler, HandlerVisitor,
        ContextHandler, TransferEventHandler2, UpdateHandler,
        TransferEventHandler6, ManagerMsgUnknown$Handler,
        HeartBeatMsg$Handler, QuitMsg$Handler,
        GetManagerConfigurationMsg$Handler, SetManagerConfigurationMsg$Handler,
        GetSearchingServiceConfigurationMsg$Handler, SetSearchingServiceConfigurationMsg$Handler,
        StartFileIndexingMsg$Handler, RunTriggerMessage$Handler, FileInfoHandler, V2Handler {

    /**
     * Message assemblers passed to BaseManagerService.registerAssemblers for every new connection,
     * so that connection's MessageChannel can read and write the hello, password, reply,
     * configuration, indexing and trigger messages.
     */
    protected static final ManagerMsgAssembler[] ASSEMBLERS = {
            new HelloMsgAssembler(),
            new PasswordMsgAssembler(),
            new OkMsgAssembler(),
            new ErrorMsgAssembler(),
            new HeartBeatMsg$Assembler(),
            new QuitMsg$Assembler(),
            new GetManagerConfigurationMsg$Assembler(),
            new ManagerConfigurationMsg$Assembler(),
            new SetManagerConfigurationMsg$Assembler(),
            new OkMsgAssembler(),
            new ErrorMsgAssembler(),
            new GetSearchingServiceConfigurationMsg$Assembler(),
            new SearchingServiceConfigurationMsg$Assembler(),
            new SetSearchingServiceConfigurationMsg$Assembler(),
            new StartFileIndexingMsg$Assembler(),
            new RunTriggerMessage$Assembler()
    };

    /**
     * Prepares input for decodeString: only a one-character input is changed here, by XORing its
     * single char with 4; longer or empty inputs pass through unchanged, and the returned array is
     * then masked in place by decodeString.
     */
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 4;
        }
        return chars;
    }

    // Undoes the repeating five-value XOR mask applied to the embedded strings
    private static String decodeString(char[] chars) {
        // The key depends only on the index: for example index 7 gives 7 % 5 = 2 and so key 80,
        // and index 10 gives 0 and so key 42; the chars are changed in place.
        for (int i = 0, len = chars.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 42;
                    break;
                case 1:
                    key = 16;
                    break;
                case 2:
                    key = 80;
                    break;
                case 3:
                    key = 11;
                    break;
                default:
                    key = 4;
                    break;
            }
            chars[i] ^= key;
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }


static {
        // Builds the 40-entry text table used by index throughout the class for the logger name,
        // log messages, error texts and toString labels, and sets both attribute keys; Java allows
        // these assignments ahead of the fields' textual declarations because they are plain
        // assignments by simple name.
        String[] values = new String[40];
        ID_SEQUENCE_KEY = decodeString(decodeChars(""));
        MESSAGE_CHANNEL_KEY = decodeString(decodeChars(""));
        values[0] = decodeString(decodeChars(""));
        values[1] = decodeString(decodeChars(""));
        values[2] = decodeString(decodeChars(""));
        values[3] = decodeString(decodeChars(""));
        values[4] = decodeString(decodeChars(""));
        values[5] = decodeString(decodeChars(""));
        values[6] = decodeString(decodeChars(""));
        values[7] = decodeString(decodeChars(""));
        values[8] = decodeString(decodeChars(""));
        values[9] = decodeString(decodeChars(""));
        values[10] = decodeString(decodeChars(""));
        values[11] = decodeString(decodeChars(""));
        values[12] = decodeString(decodeChars(""));
        values[13] = decodeString(decodeChars(""));
        values[14] = decodeString(decodeChars(""));
        values[15] = decodeString(decodeChars(""));
        values[16] = decodeString(decodeChars(""));
        values[17] = decodeString(decodeChars(""));
        values[18] = decodeString(decodeChars(""));
        values[19] = decodeString(decodeChars(""));
        values[20] = decodeString(decodeChars(""));
        values[21] = decodeString(decodeChars(""));
        values[22] = decodeString(decodeChars(""));
        values[23] = decodeString(decodeChars(""));
        values[24] = decodeString(decodeChars(""));
        values[25] = decodeString(decodeChars(""));
        values[26] = decodeString(decodeChars(""));
        values[27] = decodeString(decodeChars(""));
        values[28] = decodeString(decodeChars(""));
        values[29] = decodeString(decodeChars(""));
        values[30] = decodeString(decodeChars(""));
        values[31] = decodeString(decodeChars(""));
        values[32] = decodeString(decodeChars(""));
        values[33] = decodeString(decodeChars(""));
        values[34] = decodeString(decodeChars(""));
        values[35] = decodeString(decodeChars(""));
        values[36] = decodeString(decodeChars(""));
        values[37] = decodeString(decodeChars(""));
        values[38] = decodeString(decodeChars(""));
        values[39] = decodeString(decodeChars(""));
        strings = values;

        // These XML writer delegates for PortRange, Account and Group are registered once, when
        // the class is loaded, so they are in place before any instance is created.
        XMLDataWriter.registerDelegate(PortRange.class, new PortRange.Delegate());
        XMLDataWriter.registerDelegate(Account.class, new PropertyOrderDelegate());
        XMLDataWriter.registerDelegate(Group.class, new ExcludedPropertiesDelegate());
    }

    /**
     * Cap on the details text placed in error replies built by sendErrorMsg; longer details are
     * cut by adjustMessage.
     */
    private static final int MAX_MESSAGE_LENGTH = 128;

    /**
     * Attribute key under which each connection context keeps its MessageChannel; both send and
     * receive paths look it up, so it must be set by initMessageChannel before any message is read
     * or written.
     */
    private static final String MESSAGE_CHANNEL_KEY;    
    /**
     * Attribute key for the per-connection Sequence that hands out message IDs through
     * handle(GetIdRequest).
     */
    private static final String ID_SEQUENCE_KEY;

    /**
     * Source of the manager configuration, read in actualStart and written back when a client
     * sends a new configuration.
     */
    private final DataFile<ManagerConfiguration> configurationFile;
    private final DataFile<KeyStore> keystoreFile;
    /**
     * Password for the keystore, used only when the SSL context is built in createSSLContext.
     */
    private final String keystorePassword;

    private final Logger logger;

    /**
     * Built once in actualStart and used by protectConnection for every accepted connection; it
     * stays null until the service starts.
     */
    private SSLContext sslContext;
    /**
     * Current configuration shared by all sessions; it is replaced only inside the synchronized
     * handle(SetManagerConfigurationMsg), after the new value has been written to the file.
     */
    private ManagerConfiguration configuration;
    /**
     * Listening task created by startEngine; stopEngine cancels whichever task was stored last.
     */
    private ConnectionTask task;

    
        public static boolean guardFlag;
/**
 * Text table filled in the static initializer and indexed by fixed positions in the rest of the
 * class.
 */
private static final String [] strings;


    /**
     * Checks that all three arguments are non-null through Assert before storing them; no file is
     * read here, because reading waits until actualStart.
     */
    public ServerManagementService(DataFile<ManagerConfiguration> configurationFile, DataFile<KeyStore> keystoreFile, String keystorePassword) {
        super();
        boolean guard = guardFlag;

        Assert.notNull(keystoreFile);
        this.keystoreFile = keystoreFile;

        Assert.notNull(configurationFile);
        this.configurationFile = configurationFile;

        Assert.notNull(keystorePassword);
        this.keystorePassword = keystorePassword;

        // The logger name comes from the text table, so every instance logs through the same named
        // logger.
        this.logger = Logger.getLogger(strings[2]);

        this.logger.log(Level.INFO, strings[3]);
        this.logger.log(Level.CONFIG, strings[1] + this);
        if (guard) {
            AbstractEvent.dispatchDepth++;
        }
    }

    // ====== ServerManagementService

    public void handle(GetIdRequest request) {
        // Each connection context gets its own Sequence in handle(ConnectionEvent2), so IDs count
        // separately per connection, starting from the sequence's lower bound of 0.
        Sequence seq = (Sequence) request.getContext().getAttribute(ID_SEQUENCE_KEY);
        request.setId(seq.nextValue());
    }

    /**
     * Sends one outgoing message: the event source must be a ManagerMsg, and any failure,
     * including a ClassCastException, is logged and closes that connection rather than
     * propagating.
     */
    public void handle(SourcedEvent event) {
        ServiceContext context = event.getContext();
        try {
            MessageChannel channel = (MessageChannel) context.getAttribute(MESSAGE_CHANNEL_KEY);
            channel.writeMessage((ManagerMsg) event.getSource());

            // Fired after a successful write so handle(ContextEvent4) can trace the sent message
            // at FINE level.
            new ContextEvent4(context, event.getSource()).fireHandlers();

            event.setHandled();
        } catch (Throwable e) {
            logger.log(Level.WARNING, strings[27], e);
            context.disconnect();
        }
    }

    /**
     * Receives one message for the session: reads it from the channel with the connection context,
     * fires ContextEvent3 for tracing, and hands it back as the event result; this is how the
     * handshake in handle(DispatchEvent) obtains the password message.
     */
    public void handle(HandledEvent event) {
        ConnectionContext context = event.getConnection();
        try {
            MessageChannel channel = (MessageChannel) context.getAttribute(MESSAGE_CHANNEL_KEY);
            ManagerMsg msg = channel.readMessage(context);

            new ContextEvent3(context, msg).fireHandlers();

            event.setResult(msg);
        } catch (Throwable e) {
            // A read failure is logged only at FINE and ends the session, so the event result is
            // not set from this read.
            logger.log(Level.FINE, strings[28], e);
            context.disconnect();
        }
    }

    /**
     * The isLoggable check avoids building the concatenated text when FINE logging is off.
     */
    public void handle(ContextEvent4 event) {
        if (logger.isLoggable(Level.FINE))
            logger.log(Level.FINE, strings[32] + event.getInfo());
    }

    public void handle(ContextEvent3 event) {
        if (logger.isLoggable(Level.FINE))
            logger.log(Level.FINE, strings[6] + event.getPayload());
    }

    /**
     * Runs for each newly accepted connection, but only while attach has bound it on the service
     * context.
     */
    public void handle(ConnectionEvent2 event) {
        ConnectionContext context = event.getConnection();

        // IDs run from 0 up to Integer.MAX_VALUE for this connection only.
        context.setAttribute(ID_SEQUENCE_KEY, new Sequence(0, Integer.MAX_VALUE));
        initMessageChannel(context);
        // Assemblers must be registered before any read or write on the channel, because the hello
        // message is sent right after this setup.
        BaseManagerService.registerAssemblers(context, ASSEMBLERS);

        // Binding this instance to the session events is what routes all later messages on this
        // connection to the handle methods below.
        bindSessionEvents(context);
    }

    /**
     * Reports a manager connection to the domains: it lists the domains through the service's own
     * context and fires a ManagerConnectedEvent carrying the manager's remote address.
     */
    public void handle(StatusEvent3 event) {
        
boolean guard = guardFlag;
        Domain[] domains = new DomainListRequest(context).execute().getDomains();
        for (Domain domain : domains) {
            ManagerConnectedEvent e = new ManagerConnectedEvent(domain, event.getProtocolContext().getConnection().getRemoteAddress());
            e.fire();
            if (guard) {
                break;
            }
        }
    }

    /**
     * Counterpart of handle(StatusEvent3): fires ManagerDisconnectedEvent with the remote address
     * for the listed domains.
     */
    public void handle(ConnectionEvent3 event) {
        
boolean guard = guardFlag;
        Domain[] domains = new DomainListRequest(context).execute().getDomains();
        for (Domain domain : domains) {
            ManagerDisconnectedEvent e = new ManagerDisconnectedEvent(domain, event.getProtocolContext().getConnection().getRemoteAddress());
            e.fire();
            if (guard) {
                break;
            }
        }
    }

    /**
     * Performs the session handshake; every outcome, whether success or any caught failure, ends
     * with the event marked handled in the finally block.
     */
    public void handle(DispatchEvent event) {
        ServiceContext context = event.getContext();

        // Stays 0 until the password message is read, so error replies sent for failures before
        // that point carry ID 0.
        long id = 0;
        try {
            Connection connection = context.getConnection();

            // The access check is posted with the peer's address and port before TLS is set up; a
            // PermissionException from it skips the rest and is answered with an error reply.
            this.context.post(new AccessCheckEvent(connection.getRemoteAddress(), connection.getRemotePort(), false));

            Connection protectedConnection = protectConnection(connection);
            // During the handshake the timeout comes from a dispatched TimeoutEvent, falling back
            // to the configured connection timeout when that event supplies none.
            protectedConnection.setTimeout(new TimeoutEvent(this.context)
                    .dispatch()
                    .getTimeoutOr(configuration.getConnectionTimeout()));

            // From here on the session reads and writes through the TLS wrapper instead of the raw
            // socket.
            context.setConnection(protectedConnection);

            HelloMsg.createOutgoing(context).send();

            HandledEvent e = new HandledEvent(context);
            // The first message after the hello is expected to be a PasswordMsg; any other type
            // fails the cast and is handled by the generic Exception branch.
            PasswordMsg msg = (PasswordMsg) e.process().getResult();

            id = msg.getId();

            // Throws BadPasswordException on mismatch, so the Ok reply and the successful login
            // event below are reached only with a matching password.
            checkPassword(msg);

            // Once authenticated, the session goes back to the configured connection timeout.
            protectedConnection.setTimeout(configuration.getConnectionTimeout());
            new OkMsg(context, id).send();

            new UserLoginEvent(this.context, context, "", null, true, "").fire();
        } catch (InterruptedIOException e) {
            // This catch must come before the IOException one because InterruptedIOException is a
            // subclass; read timeouts such as SocketTimeoutException land here and are reported as
            // a failed login.
            logger.log(Level.WARNING, strings[16], e);
            new UserLoginEvent(this.context, context, "", null, false, strings[23]).fire();
            context.disconnect();
        } catch (IOException e) {
            logger.log(Level.WARNING, strings[20], e);
            context.disconnect();
        } catch (PermissionException e) {
            logger.log(Level.WARNING, strings[18], e);
            // The reply reuses the ID from the password message when it was read, otherwise 0.
            new ErrorMsg(context, id, strings[21], "").send();
            context.disconnect();
        } catch (BadPasswordException e) {
            logger.log(Level.WARNING, strings[17], e);
            new ErrorMsg(context, id, strings[19], "").send();

            new UserLoginEvent(this.context, context, "", null, false, strings[22]).fire();
            context.disconnect();
        } catch (Exception e) {
            logger.log(Level.WARNING, strings[24], e);
            new ErrorMsg(context, id, strings[25], "").send();
            context.disconnect();
        } finally {
            event.setHandled();
        }
    }

    /**
     * Answers a message the channel could not map to a known type with an error that carries the
     * message's own text as details; this path does not shorten the details through adjustMessage.
     */
    public void handle(ManagerMsgUnknown msg) {
        new ErrorMsg(msg.getConnection(), msg.getId(), strings[5], msg.toString()).send();
        msg.setHandled();
    }

    /**
     * Heartbeats get no reply; marking them handled is enough.
     */
    public void handle(HeartBeatMsg msg) {
        msg.setHandled();
    }

    /**
     * Closes the session first and then marks the message handled; no reply is sent.
     */
    public void handle(QuitMsg msg) {
        msg.getConnection().disconnect();
        msg.setHandled();
    }

    /**
     * Synchronized with the setter so a reply never reads the configuration while it is being
     * replaced.
     */
    public synchronized void handle(GetManagerConfigurationMsg msg) {
        new ManagerConfigurationMsg(msg.getConnection(), msg.getId(), configuration).send();
        msg.setHandled();
    }

    /**
     * Applies a new configuration. The engine is restarted only when the binding differs, and the
     * file write and field swap happen only after a restart succeeds, so a failed restart or a
     * failed write leaves the field unchanged and is answered with an error reply.
     */
    public synchronized void handle(SetManagerConfigurationMsg msg) {
        ManagerConfiguration newConfiguration = msg.getConfiguration();
        try {
            // isSameBinding decides whether the listening task must be replaced; if the bindings
            // match, the running listener stays as it is.
            if (!configuration.isSameBinding(newConfiguration)) {
                stopEngine();
                startEngine(newConfiguration);
            }

            configurationFile.write(newConfiguration);
            configuration = newConfiguration;

            new OkMsg(msg.getConnection(), msg.getId()).send();
        } catch (
                Exception e
                ) {
            logger.log(Level.WARNING, strings[36], e);
            new ErrorMsg(msg.getConnection(), msg.getId(), strings[35], e.getMessage())
                    .send();
        } finally {
            msg.setHandled();
        }
    }

    /**
     * Fetches the searching service's configuration by posting a ConfigurationRequest on the
     * service context and returns the configuration carried by the request that post hands back;
     * the local variable shadows the manager configuration field.
     */
    @Override
    public void handle(GetSearchingServiceConfigurationMsg msg) {
        try {
            ConfigurationRequest request = new ConfigurationRequest();
            ConfigurationRequest result = context.post(request);
            SearchingServiceConfiguration configuration = result.getConfiguration();
            new SearchingServiceConfigurationMsg(msg.getConnection(), msg.getId(), configuration).send();
        } catch (
                Exception e
                ) {
            logErrorGetSearchingServiceConfiguration(e);
            sendErrorMsg(msg.getConnection(), msg.getId(), strings[33], e.getMessage());
        } finally {
            msg.setHandled();
        }
    }

    /**
     * Hands the received searching configuration to the searching service through a posted
     * SearchingRequest; Ok is sent once the post returns without throwing.
     */
    @Override
    public void handle(SetSearchingServiceConfigurationMsg msg) {
        try {
            SearchingRequest request = new SearchingRequest(msg.getConfiguration());
            context.post(request);
            new OkMsg(msg.getConnection(), msg.getId()).send();
        } catch (
                Exception e
                ) {
            logErrorSetSearchingServiceConfiguration(e);
            sendErrorMsg(msg.getConnection(), msg.getId(), strings[31], e.getMessage());
        } finally {
            msg.setHandled();
        }
    }

    /**
     * Starts file indexing by posting a BareRequest; the Ok reply means the post returned without
     * an exception.
     */
    @Override
    public void handle(StartFileIndexingMsg msg) {
        try {
            BareRequest request = new BareRequest();
            context.post(request);
            new OkMsg(msg.getConnection(), msg.getId()).send();
        } catch (
                Exception e
                ) {
            logErrorStartingIndexing(e);
            sendErrorMsg(msg.getConnection(), msg.getId(), strings[37], e.getMessage());
        } finally {
            msg.setHandled();
        }
    }

    /**
     * Runs a named trigger in a named domain. An unknown domain gets its own error text with empty
     * details and is not logged, while any other failure is logged with both names and answered
     * with shortened details.
     */
    @Override
    public void handle(RunTriggerMessage message) {
        try {
            Domain domain = getDomain(message.getDomainName());
            PathPairRequest request = new PathPairRequest(message.getDomainName(), message.getTriggerName());
            domain.post(request);
            new OkMsg(message.getConnection(), message.getId()).send();
        } catch (
                NoSuchDomainException e
                ) {
            sendDomainErrorMsg(message.getConnection(), message.getId());
        } catch (Exception e) {
            logErrorRunTrigger(message.getDomainName(), message.getTriggerName(), e);
            sendErrorMsg(message.getConnection(), message.getId(), strings[29], e.getMessage());
        } finally {
            message.setHandled();
        }
    }

    /**
     * The text includes the configuration file, keystore file, SSL context, current configuration
     * and listening task, with labels from the text table; it is logged at CONFIG level by the
     * constructor and by actualStart.
     */
    @Override
    public String toString() {
        return strings[12] + configurationFile + strings[15] + keystoreFile + strings[14] + strings[11] + sslContext + strings[13] + configuration + strings[10] + task +
                '}';
    }

    // ====== AbstractService

    @Override
    protected void actualStart() throws Exception {
        
boolean guard = ServerManagementService.guardFlag;
        // The configuration must be loaded before startEngine, which takes host and port from it.
        configuration = configurationFile.read();
        // The SSL context is built before the engine starts because protectConnection uses it for
        // every accepted connection.
        sslContext = createSSLContext();
        startEngine(configuration);

        logger.log(Level.INFO, strings[4]);
        logger.log(Level.CONFIG, strings[1] + this);

        // Binding ConnectionEvent2 is what makes new connections get their channel, ID sequence
        // and session handlers.
        attach();
        if (AbstractEvent.dispatchDepth != 0) {
            ServerManagementService.guardFlag = !guard;
        }
    }

    /**
     * Loads the keystore from its data file and builds the server context from it and
     * keystorePassword, using a protocol name taken from the text table.
     */
    private SSLContext createSSLContext() throws Exception {
        KeyStore ks = keystoreFile.read();
        return SSLContextTools.createContext(strings[8], ks, keystorePassword, SSLContextTools.DEFAULT_PARAMETERS, false);
    }

    @Override
    protected void actualStop() {
        // Unbinding first stops per-connection setup by this service before the listening task is
        // cancelled.
        detach();
        stopEngine();
        logger.log(Level.INFO, strings[9]);
    }

    /**
     * Fires a NotifyEvent on the service context and then logs the disposal.
     */
    @Override
    protected void actualDispose() {
        new NotifyEvent(context).fire();
        logger.log(Level.INFO, strings[0]);
    }

    // ====== ServerManagementService

    private void startEngine(ManagerConfiguration configuration) throws Exception {
        // The listener binds to the host and port from the given configuration, which may be the
        // new one during a reconfiguration, not the stored field.
        PassiveSocketConnector connector = new PassiveSocketConnector(
                configuration.getHost(), configuration.getPort(), null, null);

        // Each call replaces the stored task, so stopEngine can cancel only the most recently
        // started listener.
        task = new SessionConnectionTask(connector, context, new MultiThreadedExecutor(true));
        Thread taskThead = new Thread(task);
        // A non-daemon thread keeps the JVM running while the listener is active.
        taskThead.setDaemon(false);
        taskThead.start();
    }

    /**
     * Cancels the current listening task; it depends on startEngine having run at least once so
     * that the task field is set.
     */
    private void stopEngine() {
        task.cancel();
    }

    /**
     * Binds every session-level event and message type on the connection context to this instance;
     * a message type that is not bound here is not routed to these handlers.
     */
    private void bindSessionEvents(ConnectionContext context) {
        context.bind(GetIdRequest.class, this);
        context.bind(SourcedEvent.class, this);
        context.bind(HandledEvent.class, this);

        context.bind(ContextEvent4.class, this);
        context.bind(ContextEvent3.class, this);

        context.bind(DispatchEvent.class, this);
        context.bind(StatusEvent3.class, this);
        context.bind(ConnectionEvent3.class, this);

        context.bind(ManagerMsgUnknown.class, this);
        context.bind(HeartBeatMsg.class, this);
        context.bind(QuitMsg.class, this);

        context.bind(GetManagerConfigurationMsg.class, this);
        context.bind(SetManagerConfigurationMsg.class, this);

        context.bind(GetSearchingServiceConfigurationMsg.class, this);
        context.bind(SetSearchingServiceConfigurationMsg.class, this);

        context.bind(StartFileIndexingMsg.class, this);
        context.bind(RunTriggerMessage.class, this);
    }

    /**
     * Wraps the accepted connection in TLS as the server side; the connection must be a
     * SocketConnection or the cast fails.
     */
    private Connection protectConnection(Connection connection) throws IOException {
        SSLSocketConnection sslConnection = new SSLSocketConnection((SocketConnection) connection, sslContext.getSocketFactory());
        sslConnection.setOwner(true);
        sslConnection.getSocket().setUseClientMode(false);
        // Client authentication is required, so a peer that presents no certificate fails the TLS
        // handshake and never reaches the password step.
        sslConnection.getSocket().setNeedClientAuth(true);
        sslConnection.setShutdownSSL(true);
        return sslConnection;
    }

    /**
     * Gives each connection its own MessageChannel, stored under MESSAGE_CHANNEL_KEY for the read
     * and write handlers.
     */
    private void initMessageChannel(ConnectionContext context) {
        MessageChannel channel = new MessageChannel();
        context.setAttribute(MESSAGE_CHANNEL_KEY, channel);
    }

    /**
     * Compares the configured password with the one received, calling equals on the configured
     * value, so a null password in the message fails the check and the BadPasswordException path
     * handles it.
     */
    private void checkPassword(PasswordMsg msg) throws Exception {
        if (!configuration.getPassword().equals(msg.getPassword())) {
            throw new BadPasswordException();
        }
    }

    /**
     * Binds ConnectionEvent2 on the service context so handle(ConnectionEvent2) sets up each new
     * connection; detach removes the same binding.
     */
    private void attach() {
        context.bind(ConnectionEvent2.class, this);
    }

    private void detach() {
        context.unbind(ConnectionEvent2.class, this);
    }

    /**
     * Resolves a domain by name through DomainResolver and turns a null result into
     * NoSuchDomainException, so callers never receive a null domain.
     */
    protected Domain getDomain(String name) throws NoSuchDomainException {
        Domain domain = new DomainResolver(context, name).resolve().getDomain();
        if (domain == null) {
            throw new NoSuchDomainException(name);
        }
        return domain;
    }

    /**
     * Sends the unknown-domain error with empty details.
     */
    private void sendDomainErrorMsg(ConnectionContext context, long id) {
        sendErrorMsg(context, id, strings[7], "");
    }

    /**
     * Null details become an empty string; other details are shortened by adjustMessage before the
     * ErrorMsg is built and sent.
     */
    private void sendErrorMsg(ConnectionContext context, long id, String message, String details) {
        details = details != null ? adjustMessage(details) : "";
        new ErrorMsg(context, id, message, details).send();
    }

    /**
     * Details shorter than 128 chars are returned as they are; otherwise the first 128 chars are
     * kept and a suffix from the text table is appended. For example, 200 chars become 128 chars
     * plus the suffix, and exactly 128 chars also get the suffix, because the test is strictly
     * less than.
     */
    private String adjustMessage(String details) {
        return details.length() < MAX_MESSAGE_LENGTH
                ? details
                : details.substring(0, MAX_MESSAGE_LENGTH) + strings[38];
    }

    /**
     * The level check skips the logging call when WARNING is disabled.
     */
    private void logErrorGetSearchingServiceConfiguration(Exception e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, strings[30], e);
        }
    }

    private void logErrorSetSearchingServiceConfiguration(Exception e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, strings[34], e);
        }
    }

    private void logErrorStartingIndexing(Exception e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, strings[26], e);
        }
    }

    /**
     * Thrown by getDomain when no domain matches; it carries the requested name, which must not be
     * null because the constructor checks it with Assert.
     */
    private class NoSuchDomainException extends Exception {

        private final String name;

        public NoSuchDomainException(String name) {
            super();
            Assert.notNull(name);
            this.name = name;
        }

        public String getName() {
            return name;
        }

    }

    private void logErrorRunTrigger(String domainName, String triggerName, Exception e) {
        if (logger.isLoggable(Level.WARNING)) {
            // The format text receives the trigger name first and the domain name second.
            logger.log(Level.WARNING, String.format(strings[39], triggerName, domainName), e);
        }
    }

    /**
     * Carries no message; thrown only by checkPassword and caught in handle(DispatchEvent), where
     * it leads to an error reply and a failed login event.
     */
    private static class BadPasswordException extends Exception {
    }


}
