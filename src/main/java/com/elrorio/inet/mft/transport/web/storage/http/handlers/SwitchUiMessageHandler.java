/*
 * Sends the authenticated user to another interface through a redirect that carries their
 * credentials. On a connection event the handler binds itself for SwitchUiMsg on the session. Each
 * message builds a RedirectView to a fixed target. The view carries the auth token's domain, user
 * name and password plus two fixed parameters, is rendered, and the message is then marked
 * handled.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.mft.transport.web.storage.http.messages.SwitchUiMsg;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.util.event.AbstractEvent;

public class SwitchUiMessageHandler extends AbstractMessageHandler implements SwitchUiMsg.Handler {

    /**
     * Index 7 is the redirect target, and 5, 3 and 1 are the parameter names for domain, user name
     * and password. Index 2 and 6 name two fixed parameters whose values are indexes 0 and 4.
     * Index 0 also serves as the session attribute name.
     */
    private static final String[] encodedStrings = {
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
    };

    public void handle(ConnectionEvent2 event) {
        ServiceContext ses = event.getConnection();
        // Stores the message class under a session attribute and binds this handler to SwitchUiMsg
        // for the session.
        ses.setAttribute(encodedStrings[0], SwitchUiMsg.class);
        ses.bind(SwitchUiMsg.class, this);
    }

    public void handle(SwitchUiMsg message) {
        boolean b = breakAfterFirst;
        RequestContext context = message.getRequestContext();
        // The redirect parameters come from this token, so it must be present for the request.
        AuthToken auth = context.getAuthentication();
        View view = new RedirectView(encodedStrings[7]);
        view.addObject(encodedStrings[5], auth.getDomain());
        view.addObject(encodedStrings[3], auth.getUsername());
        view.addObject(encodedStrings[1], auth.getPassword());
        view.addObject(encodedStrings[2], encodedStrings[0]);
        view.addObject(encodedStrings[6], encodedStrings[4]);
        view.render(message.getRequest(), message.getResponse());
        message.setHandled();
        if (AbstractEvent.dispatchDepth != 0) {
            breakAfterFirst = !b;
        }
    }

    /**
     * Returns the string's characters; only a one-character input is first XORed with a fixed
     * constant.
     */
    private static char[] xorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 0x51;
        }
        return c;
    }

    /**
     * XORs each character with one of five keys chosen by index modulo 5, then interns the result.
     */
    private static String xorString(char[] c) {
        for (int i = 0, len = c.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 66;
                    break;
                case 1:
                    key = 106;
                    break;
                case 2:
                    key = 4;
                    break;
                case 3:
                    key = 28;
                    break;
                default:
                    key = 81;
                    break;
            }
            c[i] ^= key;
        }
        return new String(c).intern();
    }

}
