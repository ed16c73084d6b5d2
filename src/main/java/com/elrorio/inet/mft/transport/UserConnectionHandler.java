/*
 * Reports session start and end to the domain. On connection start it binds itself for
 * StatusEvent3 and ConnectionEvent3. StatusEvent3 fires a UserConnectEvent. ConnectionEvent3 fires
 * a UserDisconnectEvent carrying the account name stored on the session.
 */
package com.elrorio.inet.mft.transport;

import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.inet.ConnectionEvent3;
import com.elrorio.inet.ConnectionEvent3Handler;
import com.elrorio.inet.FileInfoHandler;
import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.StatusEvent3;
import com.elrorio.inet.UpdateHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;
import com.elrorio.util.Assert;

/**
 * Fires domain events on connection start/termination.
 */
public class UserConnectionHandler implements UpdateHandler, FileInfoHandler, ConnectionEvent3Handler {

    private final Domain server;
    /**
     * Session attribute key read at disconnect; it is decoded once when the class loads.
     */
    private static final String attributeName = decodeString(xorChars(""));

    public UserConnectionHandler(Domain server) {
        Assert.notNull(server);
        this.server = server;
    }

    public void handle(ConnectionEvent2 event) {
        ServiceContext context = event.getConnection();
        context.bind(StatusEvent3.class, this);
        context.bind(ConnectionEvent3.class, this);
    }

    public void handle(StatusEvent3 event) {
        // The protocol context must be a ServiceContext or the cast throws ClassCastException; the
        // disconnect handler below makes the same cast.
        ServiceContext serviceContext = (ServiceContext) event.getProtocolContext();
        new UserConnectEvent(server, serviceContext.getConnection()).fire();
    }

    public void handle(ConnectionEvent3 event) {
        ServiceContext serviceContext = (ServiceContext) event.getProtocolContext();
        // The attribute is read as an Object and turned into text with toString, so any stored
        // type works. A null value gives an empty name instead of a NullPointerException.
        Object accountName = serviceContext.getAttribute(attributeName);
        new UserDisconnectEvent(server, serviceContext.getConnection(),
                accountName != null ? accountName.toString() : "").fire();
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    /**
     * Only a one-character string is changed, by XOR with a fixed character.
     */
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 'F');
            return chars;
        }
        return chars;
    }

    /**
     * XORs each character in place with the key character at i mod 5, then interns the result.
     */
    private static String decodeString(char[] s) {
        char[] decoded = s;
        for (int i = 0, n = decoded.length; i < n; i++) {
            int j = i % 5;
            int key = "{\u001DXiF".charAt(j);
            decoded[i] = (char) (decoded[i] ^ key);
        }
        return new String(decoded).intern();
    }
}
