/*
 * Reports logins and logouts to the domain. On connection start it binds itself for NotifyEvent2
 * and HandlerEvent2. NotifyEvent2 fires a UserLoginEvent with the event's name, enabled flag and
 * message. HandlerEvent2 fires a UserLogoutEvent. Both pass the session context itself and the
 * account read from a session attribute.
 */
package com.elrorio.inet.mft.transport;

import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.inet.HandlerEvent2;
import com.elrorio.inet.DataEventHandler3;
import com.elrorio.inet.NotifyEvent2;
import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.SessionEventHandler5;
import com.elrorio.inet.UpdateHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.mft.transport.events.UserLogoutEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;

/**
 * Fires domain events on login/logout actions.
 */
public class UserLoginHandler implements UpdateHandler, SessionEventHandler5, DataEventHandler3 {

    private final Domain server;
    public static int sharedCounter;
    private static final String accountAttributeName = decodeString(xorChars(""));

    public UserLoginHandler(Domain server) {
        Assert.notNull(server);
        this.server = server;
    }

    public void handle(ConnectionEvent2 event) {
        ServiceContext context = event.getConnection();
        context.bind(NotifyEvent2.class, this);
        context.bind(HandlerEvent2.class, this);
    }

    public void handle(NotifyEvent2 event) {
        // The event context must be a ServiceContext or the cast throws ClassCastException. If the
        // attribute holds null, casting null succeeds and the login event gets a null account.
        ServiceContext context = (ServiceContext) event.getContext();
        new UserLoginEvent(server, context, event.getName(), (Account) context.getAttribute(accountAttributeName), event.isEnabled(), event.getMessage()).fire();
    }

    public void onEvent(HandlerEvent2 event) {
        ServiceContext context = (ServiceContext) event.getContext();
        // Same cast as on login; the logout event gets whatever account the session attribute
        // holds at that point, possibly null.
        new UserLogoutEvent(server, context, (Account) context.getAttribute(accountAttributeName)).fire();
    }

    /**
     * Only a one-character string is changed, by XOR with a fixed character.
     */
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 'h');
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
            int key = "ZGO\u001Fh".charAt(j);
            decoded[i] = (char) (decoded[i] ^ key);
        }
        return new String(decoded).intern();
    }
}
