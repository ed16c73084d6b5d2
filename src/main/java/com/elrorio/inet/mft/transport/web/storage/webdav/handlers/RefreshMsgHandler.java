/*
 * Answers refresh messages by rendering an applet view for the request. handle(ConnectionEvent2)
 * stores RefreshMsg under the attribute strings[1] and binds this handler for that message type.
 * handle(RefreshMsg) then renders the view named strings[0] and marks the message handled.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.mft.transport.web.storage.webdav.messages.RefreshMsg;
import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.ConnectionEvent2;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RefreshMsgHandler extends AbstractMessageHandler implements RefreshMsg.Handler {

    private static final String strings[] = {
            unscramble(toScrambledChars("")), /*0*/
            unscramble(toScrambledChars(""))  /*1*/
    };

    public void handle(ConnectionEvent2 event) {
        ServiceContext session = event.getConnection();
        session.setAttribute(strings[1], RefreshMsg.class);
        session.bind(RefreshMsg.class, this);
    }

    public void handle(RefreshMsg msg) {
        HttpServletRequest request = msg.getRequest();
        HttpServletResponse response = msg.getResponse();
        createAppletView(strings[0], msg).render(request, response);
        msg.setHandled();
    }

    private static char[] toScrambledChars(String string) {
        char chars[] = string.toCharArray();
        // A one-character input is pre-masked with 0x19, the last key value, before unscramble
        // applies 0x74 at index 0, so its net mask is 0x74 ^ 0x19 = 0x6D.
        if (chars.length == 1)
            chars[0] ^= 0x19;
        return chars;
    }

    // XOR-decodes the characters with a five-value rotating key
    private static String unscramble(char chars[]) {
        for (int i = 0, len = chars.length; len > i; i++)
            chars[i] ^= (i % 5) == 0 ? 0x74 : (i % 5) == 1 ? 0x16 : (i % 5) == 2 ? 0x72 : (i % 5) == 3 ? 0x4 : 0x19;
        return new String(chars).intern();
    }

}
