/*
 * Handles logout requests by ending the session and redirecting the browser. When a connection
 * event arrives, handle(ConnectionEvent2) stores LogoutMsg under one attribute key and binds this
 * instance as that message's handler on the connection. A later LogoutMsg is then routed to
 * handle(LogoutMsg). That method looks up the redirect URL first, then closes the request-context
 * session, invalidates the servlet session, renders a redirect, and flags the message as handled.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.inet.UpdateHandler;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.util.StringTools;

public class LogoutHandler implements UpdateHandler, LogoutMsg$Handler {

    private static final String DEFAULT_URL = "";

    /**
     * Index 0 is the connection attribute read for a custom redirect URL. Index 1 is the attribute
     * under which the LogoutMsg class is registered.
     */
    private static final String[] ATTRIBUTE_KEYS = {
            decode(prepare("")),
            decode(prepare("")),
    };

    /**
     * {@inheritDoc}
     */
    public void handle(ConnectionEvent2 connectionEvent) {
        ConnectionContext connectionContext = connectionEvent.getConnection();
        // Registration is per connection, so only logout messages on this connection reach this
        // instance.
        connectionContext.setAttribute(ATTRIBUTE_KEYS[1], LogoutMsg.class);
        connectionContext.bind(LogoutMsg.class, this);
    }

    /**
     * {@inheritDoc}
     */
    public void handle(LogoutMsg logoutMsg) {
        String redirectUrl = getRedirectUrl(logoutMsg.getConnectionContext());
        // Both the application-level session and the HTTP session are ended, so neither carries
        // state past logout.
        logoutMsg.getRequestContext().closeSession();
        logoutMsg.getRequest().getSession().invalidate();

        new RedirectView(redirectUrl).render(logoutMsg.getRequest(), logoutMsg.getResponse());
        logoutMsg.setHandled();
    }

    private String getRedirectUrl(ConnectionContext connectionContext) {
        // The attribute is cast directly, so a non-String value stored under this key throws
        // ClassCastException.
        String url = (String) connectionContext.getAttribute(ATTRIBUTE_KEYS[0]);
        // Falls back to DEFAULT_URL when the attribute is absent or StringTools.isValidString
        // rejects it, for example when no custom URL was ever set on the connection.
        if (StringTools.isValidString(url)) {
            return url;
        }
        return DEFAULT_URL;
    }

    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        // A one-character literal is flipped here before decode runs; any other length is left as
        // is.
        if (chars.length == 1) {
            chars[0] ^= 0x57;
        }
        return chars;
    }

    // Restores a masked string by XOR with a repeating five-value key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles with the character's position modulo five.
            switch (i % 5) {
                case 0:
                    key = 18;
                    break;
                case 1:
                    key = 66;
                    break;
                case 2:
                    key = 7;
                    break;
                case 3:
                    key = 56;
                    break;
                default:
                    key = 87;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
