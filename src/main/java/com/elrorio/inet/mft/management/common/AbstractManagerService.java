/*
 * Base class for manager services that exchange ManagerMsg objects over connection contexts. The
 * constructor loads a key store from a file, builds an SSLContext from it, and copies the
 * configuration's debug flag into logMessages. For each connection, subclasses store a
 * MessageChannel with initMessageChannel, route five event types to this object with
 * bindSessionEvents, and register message assemblers with bindMessageAssemblers, and the handlers
 * depend on those attributes being present. Outgoing messages go through the SourcedEvent handler,
 * which writes them and then raises ContextEvent4 for logging. Incoming messages go through the
 * HandledEvent handler, which reads one, raises ContextEvent3, and stores it as the result; a
 * failure in either path is logged and the connection is disconnected.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.ContextEvent3;
import com.elrorio.inet.ContextEvent4;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.ContextHandler;
import com.elrorio.inet.HandledEvent;
import com.elrorio.inet.HandlerVisitor;
import com.elrorio.inet.RequestEventHandler;
import com.elrorio.inet.SourcedEvent;
import com.elrorio.inet.TransferEventHandler2;
import com.elrorio.util.net.PortRange;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.ExcludedPropertiesDelegate;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.PropertyOrderDelegate;
import com.elrorio.util.Assert;
import com.elrorio.util.Sequence;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.keystore.files.jce.JCE;
import com.elrorio.util.net.ssl.SSLContextTools;
import com.elrorio.util.serialization.FileSource;
import com.elrorio.util.serialization.xml.XMLDataWriter;

import java.security.KeyStore;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;

public abstract class AbstractManagerService implements GetIdRequest$Handler, RequestEventHandler, HandlerVisitor, ContextHandler, TransferEventHandler2 {

    protected static final String MESSAGE_CHANNEL_KEY                                           = fromXorChars(toXorChars(""));
    protected static final String ID_SEQUENCE_KEY                                               = fromXorChars(toXorChars(""));

    /**
     * Log texts and the SSL context argument, filled once when the class loads; the handlers and
     * the constructor read them by fixed index.
     */
    private static final String[] lookupStrings;
    static {
        String[] strings = new String[6];
        strings[0] = fromXorChars(toXorChars(""));
        strings[1] = fromXorChars(toXorChars(""));
        strings[2] = fromXorChars(toXorChars(""));
        strings[3] = fromXorChars(toXorChars(""));
        strings[4] = fromXorChars(toXorChars(""));
        strings[5] = fromXorChars(toXorChars(""));
        lookupStrings = strings;
    }

    /**
     * Default assembler set, including ErrorMsgAssembler with type 4, ready to hand to
     * bindMessageAssemblers for a new connection.
     */
    protected static final ManagerMsgAssembler[] ASSEMBLERS                                     = new ManagerMsgAssembler[] {
        new HelloMsgAssembler(),
        new PasswordMsgAssembler(),
        new OkMsgAssembler(),
        new ErrorMsgAssembler()
    };

    protected final EventContext context;
    protected final SSLContext sslContext;
    protected ManagerConfiguration configuration;
    /**
     * Set from configuration.getDebug() when the object is built, so assigning a new configuration
     * later does not change it.
     */
    protected boolean logMessages;
    protected final Logger logger;

    static {
        XMLDataWriter.registerDelegate(PortRange.class, new PortRange.Delegate());
        XMLDataWriter.registerDelegate(Account.class, new PropertyOrderDelegate());
        XMLDataWriter.registerDelegate(Group.class, new ExcludedPropertiesDelegate());
    }

    /**
     * The key store password also serves as the key password for the SSL context. Configuration is
     * null-checked only after the key store has been read, so a null configuration fails after
     * that file access has already happened.
     */
    public AbstractManagerService(EventContext context, String jksFile, String jksPassword, ManagerConfiguration configuration) throws Exception {
        Assert.notNull(context);
        this.context = context;
        KeyStore keyStore = (KeyStore) JCE.keyStoreFile(new FileSource(jksFile), jksPassword).read();
        this.sslContext = SSLContextTools.createContext(lookupStrings[2], keyStore, jksPassword, SSLContextTools.DEFAULT_PARAMETERS, false);
        Assert.notNull(configuration);
        this.configuration = configuration;
        this.logger = Logger.getLogger(lookupStrings[3]);
        this.logMessages = this.configuration.getDebug();
    }

    public void handle(GetIdRequest request) {
        // Draws from the Sequence stored on the request's own connection, so each connection
        // numbers its outgoing messages separately.
        request.setId(nextOutgoingId(request.getContext()));
    }

    public void handle(SourcedEvent event) {
        ServiceContext connection = event.getContext();
        try {
            MessageChannel messageChannel = (MessageChannel) connection.getAttribute(MESSAGE_CHANNEL_KEY);
            // If no channel is stored, or the source is not a ManagerMsg, the cast or call throws;
            // the catch then disconnects and the event stays unhandled.
            messageChannel.writeMessage((ManagerMsg) event.getSource());
            // The log event is dispatched only after a successful write, so only messages that
            // were actually sent are logged.
            new ContextEvent4(connection, event.getSource()).dispatch();
            event.setHandled();
        } catch (Throwable t) {
            logger.log(Level.WARNING, lookupStrings[5], t);
            connection.disconnect();
        }
    }

    public void handle(HandledEvent event) {
        ServiceContext connection = event.getContext();
        try {
            MessageChannel messageChannel = (MessageChannel) connection.getAttribute(MESSAGE_CHANNEL_KEY);
            // If the read fails, no ContextEvent3 is dispatched and no result is set, and the
            // connection is dropped in the catch.
            ManagerMsg source = messageChannel.readMessage(connection);
            new ContextEvent3(connection, source).dispatch();
            event.setResult(source);
        } catch (Throwable t) {
            logger.log(Level.WARNING, lookupStrings[4], t);
            connection.disconnect();
        }
    }

    public void handle(ContextEvent4 event) {
        // Output also needs the logger to accept FINE; logMessages alone is not enough.
        if (logMessages) {
            logger.log(Level.FINE, lookupStrings[0] + event.getInfo());
        }
    }

    public void handle(ContextEvent3 event) {
        if (logMessages) {
            logger.log(Level.FINE, lookupStrings[1] + event.getPayload());
        }
    }

    /**
     * Must run before any message event reaches this object, because both read and write look up
     * the channel under MESSAGE_CHANNEL_KEY.
     */
    protected void initMessageChannel(ConnectionContext connection) {
        MessageChannel messageChannel = new MessageChannel();
        connection.setAttribute(MESSAGE_CHANNEL_KEY, messageChannel);
    }

    protected void bindSessionEvents(ConnectionContext connection) {
        connection.bind(GetIdRequest.class, this);
        connection.bind(SourcedEvent.class, this);
        connection.bind(HandledEvent.class, this);
        connection.bind(ContextEvent4.class, this);
        connection.bind(ContextEvent3.class, this);
    }

    /**
     * Each assembler is stored twice, once under its boxed type number and once under its message
     * class, so a lookup works from either side. If two assemblers share a key, the one later in
     * the array overwrites the earlier one.
     */
    protected void bindMessageAssemblers(ConnectionContext connection, ManagerMsgAssembler[] assemblers) {
        for (int i = 0; i < assemblers.length; i++) {
            ManagerMsgAssembler managerMsgAssembler = assemblers[i];
            connection.setAttribute(new Integer(managerMsgAssembler.getMessageType()), managerMsgAssembler);
            connection.setAttribute(managerMsgAssembler.getMessageClass(), managerMsgAssembler);
        }
    }

    protected long nextOutgoingId(ConnectionContext connection) {
        // Expects a Sequence already stored under ID_SEQUENCE_KEY. If it is absent the cast yields
        // null and nextValue throws NullPointerException.
        Sequence sequence = (Sequence) connection.getAttribute(ID_SEQUENCE_KEY);
        return sequence.nextValue();
    }

    /**
     * Returns the characters of s; only a one-character string has its character XORed first.
     */
    private static char[] toXorChars(String s){
        char[] data = s.toCharArray();
        if (data.length == 1) {
            data[0] = (char) (data[0] ^ 123);
        }
        return data;
    }
    /**
     * XORs each character in place with a key chosen by its index modulo 5, then returns the
     * interned String built from the changed array.
     */
    private static String fromXorChars(char[] data){
        for (int i = 0, dataLength = data.length; i < dataLength; i++) {
            char c = data[i];
            int key;
            switch (i % 5) {
                case 0 :
                    key = 97;
                    break;
                case 1 :
                    key = 65;
                    break;
                case 2 :
                    key = 121;
                    break;
                case 3 :
                    key = 1;
                    break;
                default:
                    key = 123;
                    break;
            }
            data[i] = (char) (c ^ key);
        }
        return new String(data).intern();
    }
}
