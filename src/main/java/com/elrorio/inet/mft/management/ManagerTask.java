/*
 * Base class for client-side management tasks that send one request over a new connection to the
 * management server and check the reply. Subclasses run execute() in three steps:
 * createConnection, then registerAssemblers so their message types can be built and read, then
 * sendExpecting or sendExpectingOk. Failures thrown from execute reach onError and are kept in
 * failure, which onStart clears at the beginning of each run.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.HandledEvent;
import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.mft.management.client.ClientConnector;
import com.elrorio.inet.mft.management.common.ErrorMsg;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.OkMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.task.AbstractTask;

import java.io.IOException;

public abstract class ManagerTask extends AbstractTask {
    
    // variables ------------------------------------------------------------------------------------------------------

    protected final EventContext eventContext;
    /**
     * Set by onError and cleared by onStart; stays null until a run fails.
     */
    protected Throwable failure;
    
    // setup ----------------------------------------------------------------------------------------------------------
    
    protected ManagerTask(EventContext eventContext) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
    }

    // queries --------------------------------------------------------------------------------------------------------

    public EventContext getEventContext() {
        return eventContext;
    }

    public Throwable getFailure() {
        return failure;
    }

    public boolean isSucceeded() {
        // Also true before the task has ever run, because failure starts out null.
        return failure == null;
    }

    // AbstractTask helpers -------------------------------------------------------------------------------------------

    @Override
    protected void onStart() {
        failure = null;
    }

    @Override
    protected void onError(Throwable failure) {
        this.failure = failure;
    }

    // ManagerTask helpers --------------------------------------------------------------------------------------------

    protected ServiceContext createConnection() throws Exception {
        try {
            // Only HandleException is mapped to an IOException with a localized message; other
            // exceptions pass through unchanged.
            ServiceContext socket = new ClientConnector(eventContext).connect().getServiceContext();
            return socket;
        } catch (HandleException ex) {
            throw new IOException(new StringResource(eventContext, strings[0]).toString());
        }
    }

    protected void registerAssemblers(ConnectionContext socket, ManagerMsgAssembler[] assemblers) throws Exception {
        for (ManagerMsgAssembler assembler : assemblers) {
            // Each assembler is stored twice, under its numeric message type boxed as Integer and
            // under its message class, so it can be found by either key.
            socket.setAttribute(new Integer(assembler.getMessageType()), assembler);
            socket.setAttribute(assembler.getMessageClass(), assembler);
        }
    }

    protected ManagerMsg sendExpectingOk(ManagerMsg msg) throws Exception {
        // For requests whose only successful reply is an OkMsg.
        return sendExpecting(msg, OkMsg.class);
    }

    protected ManagerMsg sendExpecting(ManagerMsg msg, Class class2expect) throws Exception {
        ServiceContext socket = msg.getContext();
        // Locking the connection keeps send and reply reading paired, so another thread locking
        // the same connection cannot read this reply or interleave its own request.
        synchronized (socket) {
            msg.send();
            HandledEvent event = new HandledEvent(socket);
            // Waits for the next handled event on the connection and takes its result as the
            // reply; a null result is rejected by checkReply.
            ManagerMsg resp = (ManagerMsg)event.process().getResult();
            checkReply(resp, class2expect);
            return resp;
        }
    }

    protected void checkReply(ManagerMsg msg, Class class2expect) throws Exception {
        if (msg == null) {
            throw new Exception(new StringResource(eventContext, strings[0]).toString());
        } else if (msg.getClass() != class2expect) {
            if (msg instanceof ErrorMsg) {
                ErrorMsg error = (ErrorMsg)msg;
                // Server errors are turned into text by looking up the error code as a resource
                // and formatting it with the error's own message.
                throw new Exception(new StringResource(eventContext, error.getCode()).toString(error.getMessage()));
            } else {
                // Any other reply type gets the generic unexpected-reply message.
                throw new Exception(new StringResource(eventContext, strings[1]).toString());
            }
        }
    }

    // Constants ------------------------------------------------------------------------------------------------------

    public static int counter = 0;
    /**
     * Two messages: index 0 for a failed connection or missing reply, index 1 for an unexpected
     * reply.
     */
    private static final String[] strings = new String[2];
    private static char[] toKeyedChars(String chars) {
        char[] keyedChars = chars.toCharArray();
        // Only a one-character input gets this extra XOR before the per-position pass.
        if (keyedChars.length == 1) {
            keyedChars[0] ^= 29;
        }
        return keyedChars;
    }
    private static String decrypt(char[] encrypted) {
        char[] decrypted = encrypted;
        for (int i = 0, len = decrypted.length; i < len; i++) {
            // XORs each character in place with one of five keys, picked by the index modulo 5,
            // then interns the result.
            switch (i % (char)5) {
                case 0: decrypted[i] ^= 42; break;
                case 1: decrypted[i] ^= 123; break;
                case 2: decrypted[i] ^= 116; break;
                case 3: decrypted[i] ^= 14; break;
                default: decrypted[i] ^= 29; break;
            }
        }
        return new String(decrypted).intern();
    }
    static {
        strings[0] = decrypt(toKeyedChars(""));
        strings[1] = decrypt(toKeyedChars(""));
    }
}
