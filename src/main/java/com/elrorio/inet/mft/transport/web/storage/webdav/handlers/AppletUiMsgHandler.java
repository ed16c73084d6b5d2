/*
 * Handles applet UI messages. On connection it stores the AppletUiMsg class under two context
 * attributes and binds this handler to that message type. Each message is answered by rendering
 * the base class's applet view under the first key, with the request and response passed to
 * render. The message is marked handled even if building or rendering the view throws.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.mft.transport.web.storage.webdav.messages.AppletUiMsg;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.AppletUiMsg$Handler;
import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.ConnectionEvent2;

public class AppletUiMsgHandler extends AbstractMessageHandler implements AppletUiMsg$Handler {

    /**
     * Index 0 is the view name passed to createAppletView; indices 1 and 2 are context attribute
     * names.
     */
    private static final String[] keys = new String[]{
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
    };

    public void handle(ConnectionEvent2 event) {
        ServiceContext context = event.getConnection();
        context.setAttribute(keys[2], AppletUiMsg.class);
        context.setAttribute(keys[1], AppletUiMsg.class);
        context.bind(AppletUiMsg.class, this);
    }

    public void handle(AppletUiMsg msg) {
        try {
            createAppletView(keys[0], msg).render(msg.getRequest(), msg.getResponse());
        } finally {
            msg.setHandled();
        }
    }

    /**
     * A one-character input gets an extra XOR with 11 before unscramble; longer inputs pass
     * through unchanged.
     */
    private static char[] toScrambledChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 11;
        return chars;
    }

    // XORs each character with a key chosen by its position
    private static String unscramble(char[] chars) {
        for (int i = 0, len = chars.length; i < len; ++i) {
            chars[i] ^= (i % 5 == 0) ? 93 : (i % 5 == 1) ? 3 : (i % 5 == 2) ? 33 : (i % 5 == 3) ? 49 : 11;
        }
        return new String(chars).intern();
    }
}
