/*
 * Turns request and command result activity on each session into domain events. On connection
 * start it binds itself for RequestEvent2 and CommandResultEvent. A RequestEvent2 yields a
 * ReplySentEvent and a CommandResultEvent yields a CommandReceivedEvent. Each wraps its request or
 * command together with the session in a TransportCommandMessage. The account comes from a session
 * attribute named by a string decoded at class load.
 */
package com.elrorio.inet.mft.transport;

import com.elrorio.inet.CommandResultEvent;
import com.elrorio.inet.CommandResultHandler;
import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.inet.RequestEvent2;
import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.SessionHandler4;
import com.elrorio.inet.UpdateHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.CommandReceivedEvent;
import com.elrorio.inet.mft.transport.events.ReplySentEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;

/**
 * Fires domain events on reply activity.
 */
public class ReplyEventHandler implements UpdateHandler, SessionHandler4, CommandResultHandler {

    private final Domain server;
    private static final String accountAttributeName = decodeString(xorChars(""));

    public ReplyEventHandler(Domain server) {
        Assert.notNull(server);
        this.server = server;
    }

    public void handle(ConnectionEvent2 event) {
        ServiceContext context = event.getConnection();
        context.bind(RequestEvent2.class, this);
        context.bind(CommandResultEvent.class, this);
    }

    public void handle(RequestEvent2 event) {
        // The service context comes straight from the event, so no cast is needed. A null account
        // attribute passes the Account cast and the event gets a null account; the same holds in
        // onResult.
        ServiceContext serviceContext = event.getServiceContext();
        new ReplySentEvent(server, serviceContext.getConnection(),
                (Account)serviceContext.getAttribute(accountAttributeName),  new TransportCommandMessage(serviceContext, event.getRequest())).fire();
    }

    public void onResult(CommandResultEvent event) {
        ServiceContext serviceContext = event.getServiceContext();
        new CommandReceivedEvent(server, serviceContext.getConnection(),
                (Account)serviceContext.getAttribute(accountAttributeName), new TransportCommandMessage(serviceContext, event.getCommand())).fire();
    }

    /**
     * Only a one-character string is changed, by XOR with a fixed character.
     */
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 'q');
            return chars;
        }
        return chars;
    }

    /**
     * XORs each character in place with the key character at i mod 5, so index 5 reuses key index
     * 0, and interns the result.
     */
    private static String decodeString(char[] s) {
        char[] decoded = s;
        for (int i = 0, n = decoded.length; i < n; i++) {
            int j = i % 5;
            int key = "9\u0012}\nq".charAt(j);
            decoded[i] = (char) (decoded[i] ^ key);
        }
        return new String(decoded).intern();
    }
}
