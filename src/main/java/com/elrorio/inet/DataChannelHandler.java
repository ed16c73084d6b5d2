package com.elrorio.inet;

import com.elrorio.inet.command.MessageCodec;
import com.elrorio.util.net.PortRange;
import com.elrorio.inet.util.connection.Connector;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.net.TransportAddress;

import java.io.IOException;
import java.net.InetAddress;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Sets up data connectors for the passive and active data channel commands.
 */
public class  DataChannelHandler extends RequestHandlerBase implements UpdateHandler, ResultEvent2Handler,
        ConnectionVisitor, ResponseEventHandler, QueryHandler, TransferEventHandler5,
        RequestEventHandler4, RequestEventHandler3, AddressPortCommandHandler, MessageListener2 {

    protected static final String unusedKey = decode(toChars(""));
    protected static final String connectorAttribute = decode(toChars(""));
    private static final String[] messages = new String[]{
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))
    };
    protected static final MessageCodec[] handlers = new MessageCodec[]{
            new SimpleCommandCodec(),
            new AddressMessageCodec(),
            new ResponseCodec(),
            new VersionCodec(),
            new MarkerMessageCodec(),
            new EmptyCodec(),
            new EncodedSerializer(),
            new MessageEvent2CodecFactory()
    };

    protected final String host;
    protected final PortRange portRange;
    protected final long timeout;
    protected final Integer lowPort;
    protected final Integer highPort;
    protected final Logger logger;

    public DataChannelHandler(String host, PortRange portRange, long timeout, Integer lowPort, Integer highPort) {
        this.host = host;
        this.portRange = portRange;
        Assert.greaterOrEqual(timeout, 0L, messages[6]);
        this.timeout = timeout;
        this.lowPort = lowPort;
        this.highPort = highPort;
        logger = Logger.getLogger(messages[5]);
    }

    @Override
    public void handle(ConnectionEvent2 event) {
        ServiceContext serviceContext = event.getConnection();
        openActiveConnection(serviceContext);
        bindHandlers(serviceContext);
        registerEvents(serviceContext);
    }

    @Override
    public void onResultEvent(ResultEvent2 event) {
        EventContext context = event.getContext();
        try {
            DataConnector connector = (DataConnector) context.getAttribute(connectorAttribute);
            if (connector != null) {
                event.setResult(connector);
            }
        } catch (Throwable th) {
            logger.log(Level.WARNING, messages[1], th);
        }
    }

    @Override
    public void visit(SimpleCommand command) {
        ServiceContext serviceContext = command.getServiceContext();
        try {
            checkContext(serviceContext);
            closeSession(serviceContext);
            storeConnector(serviceContext, DataConnector.listen(serviceContext, serviceContext.getConnection().getLocalAddress(), portRange, lowPort, highPort));
            sendMessageById(serviceContext, 200);
        } catch (InetException ex) {
            sendMessageById(serviceContext, 530);
        } catch (Throwable th) {
            handleFailure(serviceContext, th);
        } finally {
            command.setHandled();
        }
    }

    @Override
    public void handleResponse(TransportAddressRequest request) {
        ServiceContext serviceContext = request.getServiceContext();
        try {
            checkContext(serviceContext);
            closeSession(serviceContext);
            TransportAddress address = request.getAddress();
            storeConnector(serviceContext, DataConnector.connect(serviceContext, address.asInetAddress(), address.getPort(), lowPort, highPort));
            sendMessageById(serviceContext, 200);
        } catch (InetException ex) {
            sendMessageById(serviceContext, 530);
        } catch (Throwable th) {
            handleFailure(serviceContext, th);
        } finally {
            request.setHandled();
        }
    }

    @Override
    public void onMessage(MessageEvent event) {
        ServiceContext serviceContext = event.getServiceContext();
        try {
            checkContext(serviceContext);
            closeSession(serviceContext);
            Connector connector = DataConnector.listen(serviceContext, serviceContext.getConnection().getLocalAddress(), portRange, lowPort, highPort);
            storeConnector(serviceContext, connector);
            TransportAddress address = new TransportAddress(resolveHost(serviceContext), connector.getPort());
            sendNotification(serviceContext, 229, messages[4] + new AddressCodec2().format(address) + "");
        } catch (InetException ex) {
            sendMessageById(serviceContext, 530);
        } catch (Throwable th) {
            handleFailure(serviceContext, th);
        } finally {
            event.setHandled();
        }
    }

    @Override
    public void onTransferEvent(EncodedMessage message) {
        ServiceContext serviceContext = message.getServiceContext();
        try {
            checkContext(serviceContext);
            closeSession(serviceContext);
            EncodedPayload payload = message.getPayload();
            if (payload.getMode() == TransferMode.DEFAULT_MODE) {
                storeConnector(serviceContext, DataConnector.connect(serviceContext, payload.getAddress(), payload.getPort(), lowPort, highPort));
                sendMessageById(serviceContext, 200);
            } else {
                sendNotification(serviceContext, 521, messages[3] + TransferMode.DEFAULT_MODE + "");
            }
        } catch (InetException ex) {
            sendMessageById(serviceContext, 530);
        } catch (Throwable th) {
            handleFailure(serviceContext, th);
        } finally {
            message.setHandled();
        }
    }

    @Override
    public void handle(NoParamCommand command) {
        ServiceContext serviceContext = command.getServiceContext();
        try {
            checkContext(serviceContext);
            closeSession(serviceContext);
            Connector connector = DataConnector.listen(serviceContext, serviceContext.getConnection().getLocalAddress(), portRange, lowPort, highPort);
            storeConnector(serviceContext, connector);
            String localHost = resolveHost(serviceContext);
            EncodedPayload payload = new EncodedPayload(InetAddress.getByName(localHost).getAddress(), connector.getPort(), TransferMode.DEFAULT_MODE);
            sendNotification(serviceContext, 228, messages[2] + PayloadStrings.encode(payload) + "");
        } catch (InetException ex) {
            sendMessageById(serviceContext, 530);
        } catch (Throwable th) {
            handleFailure(serviceContext, th);
        } finally {
            command.setHandled();
        }
    }

    @Override
    public void onRequestEvent(RequestEvent event) {
        ServiceContext serviceContext = event.getServiceContext();
        try {
            checkContext(serviceContext);
            closeSession(serviceContext);
            Connector connector = DataConnector.listen(serviceContext, serviceContext.getConnection().getLocalAddress(), portRange, lowPort, highPort);
            storeConnector(serviceContext, connector);
            String localHost = resolveHost(serviceContext);
            AddressPort addressPort = new AddressPort(InetAddress.getByName(localHost).getAddress(), connector.getPort());
            sendNotification(serviceContext, 227, "" + EndpointCodec.encode(addressPort) + "");
        } catch (InetException ex) {
            sendMessageById(serviceContext, 530);
        } catch (Throwable th) {
            handleFailure(serviceContext, th);
        } finally {
            event.setHandled();
        }
    }

    @Override
    public void onCommandEvent(CommandEvent event) {
        ServiceContext serviceContext = event.getServiceContext();
        try {
            checkContext(serviceContext);
            closeSession(serviceContext);
            AddressPort addressPort = event.getCommand();
            storeConnector(serviceContext, DataConnector.connect(serviceContext, addressPort.toInetAddress(), addressPort.getPort(), lowPort, highPort));
            sendMessageById(serviceContext, 200);
        } catch (InetException ex) {
            sendMessageById(serviceContext, 530);
        } catch (Throwable th) {
            handleFailure(serviceContext, th);
        } finally {
            event.setHandled();
        }
    }

    @Override
    public void onMessage(MessageEvent2 event) {
        ServiceContext serviceContext = event.getServiceContext();
        try {
            checkContext(serviceContext);
            closeSession(serviceContext);
            Connector connector = DataConnector.listen(serviceContext, serviceContext.getConnection().getLocalAddress(), portRange, lowPort, highPort);
            storeConnector(serviceContext, connector);
            sendNotification(serviceContext, 227, Integer.toString(connector.getPort()));
        } catch (InetException ex) {
            sendMessageById(serviceContext, 530);
        } catch (Throwable th) {
            handleFailure(serviceContext, th);
        } finally {
            event.setHandled();
        }
    }

    protected void openActiveConnection(ServiceContext serviceContext) {
        try {
            storeConnector(serviceContext, DataConnector.connect(serviceContext, serviceContext.getConnection().getRemoteAddress(), serviceContext.getConnection().getRemotePort() - 1, lowPort, highPort));
        } catch (Throwable th) {
            logger.log(Level.WARNING, messages[0], th);
            serviceContext.disconnect();
        }
    }

    protected void bindHandlers(ServiceContext serviceContext) {
        dispatchEvents(serviceContext, handlers);
    }

    protected void registerEvents(ServiceContext serviceContext) {
        serviceContext.bind(ResultEvent2.class, this);
        serviceContext.bind(SimpleCommand.class, this);
        serviceContext.bind(TransportAddressRequest.class, this);
        serviceContext.bind(MessageEvent.class, this);
        serviceContext.bind(EncodedMessage.class, this);
        serviceContext.bind(NoParamCommand.class, this);
        serviceContext.bind(RequestEvent.class, this);
        serviceContext.bind(CommandEvent.class, this);
        serviceContext.bind(MessageEvent2.class, this);
    }

    protected void checkContext(ServiceContext serviceContext) throws InetException {
        requireAccount((EventContext) serviceContext);
    }

    protected String resolveHost(ServiceContext serviceContext) {
        return StringTools.isValidString(host) ? host : serviceContext.getConnection().getLocalAddress();
    }

    protected void storeConnector(ServiceContext serviceContext, Connector connector) throws IOException {
        connector.setTimeout(timeout);
        Connector oldConnector = (Connector) serviceContext.getAttribute(connectorAttribute);
        if (oldConnector != null) {
            oldConnector.close();
        }
        serviceContext.setAttribute(connectorAttribute, connector);
    }

    private static char[] toChars(String s) {
        char[] data = s.toCharArray();
        if (data.length == 1) {
            data[0] = (char) (data[0] ^ 10);
        }
        return data;
    }

    private static String decode(char[] data) {
        int limit = data.length;
        int k = 0;
        while (limit > k) {
            data[k] = (char) (data[k] ^ (k % 5 != 0 ? k % 5 != 1 ? k % 5 != 2 ? k % 5 != 3 ? 10 : 80 : 67 : 42 : 103));
            k++;
        }
        return new String(data).intern();
    }

    private void handleFailure(ServiceContext serviceContext, Throwable th) {
        logger.log(Level.WARNING, messages[0], th);
        sendMessageById(serviceContext, 421);
        serviceContext.disconnect();
    }
}
