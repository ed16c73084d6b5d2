/*
 * Turns command activity on each session into domain events. On connection start it binds itself
 * for ContextEvent4 and ContextEvent3. The first becomes a ReplySentEvent carrying the event info,
 * and the second becomes a CommandReceivedEvent carrying its payload. Both read the session's
 * account from an attribute whose name is decoded at class load.
 */
package com.elrorio.inet.mft.transport;

import com.elrorio.inet.ContextEvent3;
import com.elrorio.inet.ContextEvent4;
import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.inet.ContextHandler;
import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.TransferEventHandler2;
import com.elrorio.inet.UpdateHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.CommandReceivedEvent;
import com.elrorio.inet.mft.transport.events.ReplySentEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;

/**
 * Fires domain events on command activity.
 */
public class CommandEventHandler implements UpdateHandler, ContextHandler, TransferEventHandler2 {

    private final Domain server;
    /**
     * Session attribute key under which the account is read; it is decoded once when the class
     * loads.
     */
    private static final String accountAttributeName = decodeString(xorChars(""));

    public CommandEventHandler(Domain server) {
        Assert.notNull(server);
        this.server = server;
    }

    public void handle(ConnectionEvent2 event) {
        ServiceContext context = event.getConnection();
        context.bind(ContextEvent4.class, this);
        context.bind(ContextEvent3.class, this);
    }

    public void handle(ContextEvent4 event) {
        // The protocol context must be a ServiceContext or the cast throws ClassCastException. A
        // null attribute value passes the Account cast and gives the event a null account; the
        // same holds in the handler below.
        ServiceContext serviceContext = (ServiceContext) event.getProtocolContext();
        new ReplySentEvent(server, serviceContext.getConnection(), (Account)serviceContext.getAttribute(accountAttributeName),
                event.getInfo()).fire();
    }

    public void handle(ContextEvent3 event) {
        ServiceContext serviceContext = (ServiceContext) event.getProtocolContext();
        new CommandReceivedEvent(server, serviceContext.getConnection(),
                (Account)serviceContext.getAttribute(accountAttributeName), event.getPayload()).fire();
    }

    /**
     * Only a one-character string is changed, by XOR with a fixed character.
     */
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ '^');
            return chars;
        }
        return chars;
    }

    /**
     * Each character is XORed in place with the key character at i mod 5, so index 5 reuses key
     * index 0, and the result is interned.
     */
    private static String decodeString(char[] s) {
        char[] decoded = s;
        for (int i = 0, n = decoded.length; i < n; i++) {
            int j = i % 5;
            int key = "I-&<^".charAt(j);
            decoded[i] = (char) (decoded[i] ^ key);
        }
        return new String(decoded).intern();
    }
}
