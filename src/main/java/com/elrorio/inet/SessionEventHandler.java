/*
 * Installs per-session handling on a ServiceContext. install registers a fixed set of codecs,
 * stores a result map and a sequence counter as context attributes, lets each added listener
 * install itself, then binds this object to six event types. The map links channel ids to
 * ChannelConnections: a ContextEvent adds an entry when its id is free, a ResultEvent looks one
 * up, and a BinaryDataEvent uses that lookup to answer with either the remote channel id or a
 * failure message. A ValueResponse draws numbers from the sequence.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.Sequence;
import com.elrorio.util.event.HandleException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SessionEventHandler extends HandlerRegistry2 implements ContextAware, PayloadCommandHandler, StatusEventHandler4, ChannelEventHandler, ValueResponseHandler, ResultEventListener, StatusListener {
    /**
     * The attribute keys are computed once in the static block, and every context uses the same
     * keys for its own map and sequence.
     */
    protected static final String resultsKey;
    protected static final String sequenceKey;
    /**
     * A single array of codec instances is registered into every context that install runs on.
     */
    protected static final MessageCodec2[] defaultHandlers;

    private static final String[] strings;
    static {
        String[] values = new String[2];
        resultsKey = SessionEventHandler.applyMask(toMaskedChars(""));
        sequenceKey = SessionEventHandler.applyMask(toMaskedChars(""));

        values[0] = SessionEventHandler.applyMask(toMaskedChars(""));
        values[1] = SessionEventHandler.applyMask(toMaskedChars(""));
        strings = values;

        defaultHandlers = new MessageCodec2[]{
                new LongPacketSerializer(),
                new DataMessageCodec(),
                new SequencePacketCodec(),
                new TimestampEventSerializer(),
                new ChannelMessageCodec(),
                new CompositeMessageCodec(new MessageSerializer[]{new TripleLongCodec()}),
                new ChannelDataCodec(),
                new ChannelControlCodec(),
                new PacketSerializer(new PacketFieldCodec[]{new ByteArrayPacketCodec()}),
                new D7Serializer(),
                new LongPairCodec(),
                new MessageRegistry(new PayloadCodec[0]),
                new PacketCodec(),
                new RawPacketCodec()};
    }

    /**
     * A HashSet, so adding an equal listener twice keeps only one, and the listeners install in no
     * defined order.
     */
    protected final Set listeners = new HashSet();

    public void addListener(ContextAware contextAware) {
        // A null listener is passed to Assert.notNull before it is added.
        Assert.notNull(contextAware);
        listeners.add(contextAware);
    }

    public void removeListener(ContextAware contextAware) {
        listeners.remove(contextAware);
    }

    public ContextAware[] getListeners() {
        // toArray fills a new array, so changing the returned array does not change the set.
        return (ContextAware[]) listeners.toArray(new ContextAware[listeners.size()]);
    }

    public boolean install(ServiceContext context) {
        // The attributes are set before the listeners run and before this object is bound, so the
        // handlers below can find the map and the sequence.
        registerHandlers(context, defaultHandlers);
        context.setAttribute(resultsKey, new HashMap());
        // Each context gets its own Sequence with the bounds 0 and Integer.MAX_VALUE.
        context.setAttribute(sequenceKey, new Sequence(0L, 2147483647L));

        notifyListeners(context);
        bindHandlers(context);

        // Always reports success.
        return true;
    }

    public void handlePayload(PayloadCommand payloadCommand) {
        final ServiceContext a = payloadCommand.getServiceContext();
        // A reply is sent only when the flag is set, but the command is marked handled either way.
        if (payloadCommand.getFlag()) {
            new PlainMessage(a).send();
        }
        payloadCommand.setHandled();
    }

    public void onStatus(AbstractArgsCommand command) {
        ChannelOpenMessage authEvent = (ChannelOpenMessage) command;
        final ServiceContext a = authEvent.getServiceContext();
        // Answers with a KeyExchangeMessage for the same id, the constant 3L and two table
        // strings.
        new KeyExchangeMessage(a, authEvent.getId(), 3L, strings[0], strings[1]).send();
        authEvent.setHandled();
    }

    public void handleEvent(BinaryDataEvent binaryDataEvent) {
        final ServiceContext a = binaryDataEvent.getServiceContext();
        try {
            // If await throws HandleException because no stored connection answered it, control
            // jumps to the catch below, which sends the failure reply.
            ChannelConnection b = new ResultEvent(a, binaryDataEvent.getSequence()).await().getResult();
            // Replies are sent only for compressed events; otherwise the lookup still runs but
            // nothing is sent.
            if (binaryDataEvent.isCompressed()) {
                new LongValueMessage(a, b.getRemoteChannelId()).send();
            }
        } catch (HandleException e) {
            if (binaryDataEvent.isCompressed()) {
                new AltLongValueEvent(a, binaryDataEvent.getSequence()).send();
            }
        } finally {
            // Marked handled in finally, whether the lookup succeeded or failed.
            binaryDataEvent.setHandled();
        }
    }

    public void handleValue(ValueResponse valueResponse) {
        Sequence sequence = (Sequence) valueResponse.getServiceContext().getAttribute(sequenceKey);
        // Each context has its own Sequence, so the numbers come from a per-session counter and
        // are not shared across sessions.
        valueResponse.setValue(sequence.nextValue());
    }

    public void lookupResult(ResultEvent resultEvent) {
        Map map = (Map) resultEvent.getServiceContext().getAttribute(resultsKey);
        // The same map lock guards this lookup and the insert in onStatus(ContextEvent), so
        // neither one sees the map partway through the other.
        synchronized (map) {
            // The keys are boxed Long values, so lookups must use a Long; an Integer with the same
            // value would not match.
            ChannelConnection result = (ChannelConnection) map.get(new Long(resultEvent.getSequence()));
            // When there is no entry, the event stays unhandled and assertHandled in await reports
            // it.
            if (result != null) {
                resultEvent.setResult(result);
            }
        }
    }

    public void onStatus(ContextEvent event) {
        Map map = (Map) event.getServiceContext().getAttribute(resultsKey);
        synchronized (map) {
            Long key = new Long(event.getConnection().getChannelId());
            ChannelConnection result = (ChannelConnection) map.get(key);
            // The first connection stored for a channel id is kept; a later one with the same id
            // is not stored, and its event is left unhandled.
            if (result == null) {
                map.put(key, event.getConnection());
                event.setHandled();
            }
        }
    }

    protected void bindHandlers(ServiceContext context) {
        context.bind(PayloadCommand.class, this);
        context.bind(ChannelOpenMessage.class, this);
        context.bind(BinaryDataEvent.class, this);
        context.bind(ValueResponse.class, this);
        context.bind(ResultEvent.class, this);
        context.bind(ContextEvent.class, this);
    }

    protected void notifyListeners(ServiceContext context) {
        // Every listener added so far installs itself on the same context.
        for (ContextAware contextAware : (Set<ContextAware>) listeners) {
            contextAware.install(context);
        }
    }

    /**
     * Only a one-char string is changed, by the last key char; longer strings pass through
     * unchanged.
     */
    private static char[] toMaskedChars(String s) {
        char[] a = s.toCharArray();
        if (a.length == 1) {
            a[0] = (char) (a[0] ^ '5');
        }
        return a;
    }

    /**
     * XORs each char in place with a key picked by its position modulo 5, which changes the
     * caller's array, then returns the interned string.
     */
    private static String applyMask(char[] source) {
        char[] a = source;
        for (int i = 0, j = a.length; j > i; i++) {
            a[i] = (char) (a[i] ^ switch (i % 5) {
                case 0: {
                    yield '\017';
                }
                case 1: {
                    yield '\f';
                }
                case 2: {
                    yield '\f';
                }
                case 3: {
                    yield 'm';
                }
                default: {
                    yield '5';
                }
            });
        }
        return new String(a).intern();
    }
}
