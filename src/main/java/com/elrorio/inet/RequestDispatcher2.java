/*
 * Event context that receives each incoming message on a connection and routes it to handlers by
 * trying selectors. install binds this dispatcher to DispatchEvent on the context. handle then
 * fires a ConnectionEvent2, stores the shared sessionKey codec under its id, reads a
 * NumberedMessage through resolver, dispatches a ContextEvent3, and posts ConnectionRequests
 * starting from the message's count. Any failure is logged at FINE and the connection is
 * disconnected. The event is marked handled only when every step succeeds.
 */
package com.elrorio.inet;

import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.Request.RequestNotHandledException;

import java.util.logging.Level;
import java.util.logging.Logger;

public class RequestDispatcher2 extends CommonEventContext implements ContextAware, TransferEventHandler6 {
    private static final String[] strings = {applyMask(toMaskedChars("")), applyMask(toMaskedChars("")), applyMask(toMaskedChars(""))};
    /**
     * One codec instance shared by every dispatcher and every connection, because the field is
     * static.
     */
    protected static final SingleLongCodec sessionKey = new SingleLongCodec();

    protected final MessageCodec3 resolver = new MessageCodec3();
    protected final Logger logger;

    public RequestDispatcher2() {
        // The logger is named by strings[1].
        logger = Logger.getLogger(strings[1]);
    }

    public boolean install(ServiceContext context) {
        bindSession(context);
        return true;
    }

    public void handle(DispatchEvent event) {
        ServiceContext context = event.getContext();
        // Handlers for ConnectionEvent2 run before the codec attribute is set and before the
        // message is read.
        new ConnectionEvent2(this, context).dispatchHandlers();

        context.setAttribute(sessionKey.getId(), sessionKey);

        try {
            NumberedMessage message = (NumberedMessage) resolver.receive(context);
            new ContextEvent3(context, message).dispatch();
            dispatchToHandlers(context, message);
            event.setHandled();
        } catch (Exception e) {
            logFailure(e);
            context.disconnect();
        }
    }

    protected void bindSession(ServiceContext context) {
        context.bind(DispatchEvent.class, this);
    }

    // Tries each selector from the message's count down to 1 until one request is handled.
    protected void dispatchToHandlers(ServiceContext context, NumberedMessage message) throws Exception {
        // Count 3 posts selector 3, then 2, then 1, stopping at the first request a handler
        // accepts; a count of 0 or less posts nothing and goes straight to the exception.
        int selector = message.getCount();

        while (selector > 0) {
            try {
                post(new ConnectionRequest(context, selector));
                return;
            } catch (RequestNotHandledException e) {
                selector--;
            }
        }

        // The message uses the original count, because selector has already been counted down to
        // 0.
        throw new Exception(strings[0] + message.getCount());
    }

    private void logFailure(Exception cause) {
        // The level check skips building the log call when FINE is disabled.
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, strings[2], cause);
        }
    }

    private static char[] toMaskedChars(String s) {
        char[] value = s.toCharArray();
        if (value.length == 1) {
            value[0] ^= 102;
        }
        return value;
    }

    // XOR-decodes the char array with a five-byte repeating key.
    private static String applyMask(char[] value) {
        int length = value.length;

        for (int j = 0; j < length; j++) {
            // The nested conditional picks the key by index mod 5, in the same way as a switch
            // over the five cases.
            value[j] = (char) (value[j] ^ ((j % 5) != 0 ? (j % 5) != 1 ? (j % 5) != 2 ? (j % 5) != 3 ? 102 : 52 : 40 : 76 : 43));
            length = value.length;
        }

        return new String(value).intern();
    }
}
