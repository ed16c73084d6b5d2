/*
 * Accepts a connection request only when the request's timeout value equals the channel id given
 * at construction, and then prepares that connection. It stores a new MessageCodec3 as the
 * connection state, registers the shared codec under its id and under each of its message classes,
 * and stores channel info built from a posted RangeRequest. It then binds itself for HandledEvent
 * and SourcedEvent, dispatches a ConnectionEvent2 and sends a HandshakeMessage. After setup, the
 * two handle methods carry traffic: one sends an event's source through the connection state, and
 * the other receives the next request from it.
 */
package com.elrorio.inet;

import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ChannelRequestHandler extends CommonEventContext implements ConnectionRequestHandler, RequestEventHandler, HandlerVisitor
{
    /**
     * One instance is shared by every handler object and is registered on each connection this
     * class accepts.
     */
    private static final DefaultMessageCodec codec = new DefaultMessageCodec();
    protected final int channelId;
    protected final Logger logger;
    // Decoded on class load.
    private static final String[] strings = {
        applyMask(toMaskedChars("")),
        applyMask(toMaskedChars("")),
        applyMask(toMaskedChars("")),
    };

    /**
     * The logger name comes from the first entry of the strings table, so all handlers log to the
     * same logger whatever their channel id.
     */
    public ChannelRequestHandler(int channelId)
    {
        this.channelId = channelId;
        this.logger = Logger.getLogger(strings[0]);
    }

    /**
     * Returns false without touching the connection when the timeout does not match, which leaves
     * the request for other handlers. The order matters: session state and codecs are installed
     * before handlers are bound and before ConnectionEvent2 listeners run, and the handshake goes
     * out last. For example, a handler built with 3 accepts a request whose getTimeout() is 3. A
     * RequestException from initializeSession propagates before any binding is done.
     */
    public boolean handleRequest(ConnectionRequest request, EventContext context) throws Request.RequestException
    {
        ServiceContext connection = request.getConnection();
        if (!matchesChannel(request.getTimeout()))
            return false;
        initializeSession(connection);
        bindHandlers(connection);
        new ConnectionEvent2(this, connection).dispatchHandlers();
        new HandshakeMessage(connection, channelId, new HashMap()).send();
        return true;
    }

    /**
     * Casts the event's source to AbstractTimeoutRequest and sends it through the connection's
     * stored state, then dispatches a ContextEvent4 and marks the event handled. A source of
     * another type throws ClassCastException, which reaches the catch. Any Throwable is logged at
     * FINE and the connection is dropped, leaving the event unhandled.
     */
    public void handle(final SourcedEvent e)
    {
        ServiceContext connection = e.getContext();
        try
        {
            SessionAttributes.getConnectionState(connection).send((AbstractTimeoutRequest) e.getSource());
            new ContextEvent4(connection, e.getSource()).dispatch();
            e.setHandled();
        }
        catch (Throwable ex)
        {
            logFine(ex);
            connection.disconnect();
        }
    }

    /**
     * Pulls the next request from the connection state, dispatches a ContextEvent3 for it and
     * stores it as the event's result. On any Throwable the result stays unset and the connection
     * is disconnected.
     */
    public void handle(HandledEvent d)
    {
        ServiceContext connection = d.getConnection();
        try
        {
            AbstractTimeoutRequest request = SessionAttributes.getConnectionState(connection).receive(connection);
            new ContextEvent3(connection, request).dispatch();
            d.setResult(request);
        }
        catch (Throwable e)
        {
            logFineError(e);
            connection.disconnect();
        }
    }

    protected boolean matchesChannel(int i)
    {
        return i == channelId;
    }

    /**
     * Nothing is written to the connection here; the method only replaces the connection state
     * with a fresh MessageCodec3.
     */
    protected void sendGreeting(ServiceContext connection)
    {
        SessionAttributes.setConnectionState(new MessageCodec3(), connection);
    }

    /**
     * The connection state must be set before the codec and channel info, because handle() reads
     * that state later. The channel info is built from the response to a RangeRequest posted on
     * the same connection.
     */
    protected void initializeSession(ServiceContext connection) throws Request.RequestException
    {
        sendGreeting(connection);
        registerCodec(connection, codec);
        SessionAttributes.setChannelInfo(connection.post(new RangeRequest()).build(), connection);
    }

    /**
     * Maps both the codec's id and each of its message classes to the same codec, so the
     * connection can find it either by id or by message class.
     */
    protected void registerCodec(ServiceContext connection, MessageCodec4 codec)
    {
        connection.setAttribute(codec.getId(), codec);
        for (Class messageClass : codec.getMessageClasses())
            connection.setAttribute(messageClass, codec);
    }

    protected void bindHandlers(ServiceContext connection)
    {
        connection.bind(HandledEvent.class, this);
        connection.bind(SourcedEvent.class, this);
    }

    /**
     * The level check skips the log call entirely when FINE is disabled.
     */
    private void logFine(Throwable e)
    {
        if (!logger.isLoggable(Level.FINE)) return;
        logger.log(Level.FINE, strings[2], e);
    }

    private void logFineError(Throwable e)
    {
        if (!logger.isLoggable(Level.FINE)) return;
        logger.log(Level.FINE, strings[1], e);
    }

    /**
     * Alters only an input of exactly one char, XORing it with the same constant that the last
     * case of applyMask uses, before applyMask runs.
     */
    private static char[] toMaskedChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 'S';
        return chars;
    }

    /**
     * XORs each char with one of five constants chosen by its index mod 5; for example, index 7
     * gives 7 % 5 = 2, so that char is XORed with 49. The result is interned.
     */
    private static String applyMask(char[] chars)
    {
        for (int i = 0, n = chars.length; i < n; ++i)
        {
            switch (i % 5)
            {
                case 0: {
                    chars[i] ^= 101;
                    break;
                }
                case 1: {
                    chars[i] ^= 126;
                    break;
                }
                case 2: {
                    chars[i] ^= 49;
                    break;
                }
                case 3: {
                    chars[i] ^= 5;
                    break;
                }
                default: {
                    chars[i] ^= 83;
                    break;
                }
            }
        }
        return new String(chars).intern();
    }
}
