/*
 * Moves the user to another interface by ending the current servlet session and redirecting to the
 * target held in strings[2]. handle(ConnectionEvent2) registers this handler for SwitchUiMsg in
 * the connection context. handle(SwitchUiMsg) reads the authentication token before invalidating
 * the session. It then copies the token's fields and two fixed values onto a RedirectView and
 * renders it.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.SwitchUiMsg;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.ConnectionEvent2;

public class SwitchUiMsgHandler extends AbstractMessageHandler implements SwitchUiMsg.Handler {

    private static final String strings[] = {
            unscramble(toScrambledChars("")), /*0*/
            unscramble(toScrambledChars("")), /*1*/
            unscramble(toScrambledChars("")), /*2*/
            unscramble(toScrambledChars("")), /*3*/
            unscramble(toScrambledChars("")), /*4*/
            unscramble(toScrambledChars("")), /*5*/
            unscramble(toScrambledChars("")), /*6*/
            unscramble(toScrambledChars(""))  /*7*/
    };

    public void handle(ConnectionEvent2 event) {
        ServiceContext session = event.getConnection();
        session.setAttribute(strings[0], SwitchUiMsg.class);
        session.bind(SwitchUiMsg.class, this);
    }

    public void handle(SwitchUiMsg msg) {
        AuthToken authentication = msg.getRequestContext().getAuthentication();
        // After invalidation the client's next request gets a new servlet session without the
        // current session's attributes.
        msg.getRequest().getSession().invalidate();
        View view = new RedirectView(strings[2]);
        view.addObject(strings[3], authentication.getDomain());
        view.addObject(strings[4], authentication.getUsername());
        view.addObject(strings[7], authentication.getPassword());
        // strings[0] serves both as the registration attribute key in handle(ConnectionEvent2) and
        // as a redirect parameter value here.
        view.addObject(strings[6], strings[0]);
        view.addObject(strings[5], strings[1]);
        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    private static char[] toScrambledChars(String string) {
        char chars[] = string.toCharArray();
        // For a one-character input the net mask is 0x24 ^ 0x5B = 0x7F, since unscramble applies
        // 0x5B at index 0.
        if (chars.length == 1)
            chars[0] ^= 0x24;
        return chars;
    }

    // XOR-decodes the characters with a five-value rotating key
    private static String unscramble(char chars[]) {
        for (int i = 0, len = chars.length; len > i; i++)
            chars[i] ^= (i % 5) == 0 ? 0x5B : (i % 5) == 1 ? 0x4F : (i % 5) == 2 ? 0x21 : (i % 5) == 3 ? 0x28 : 0x24;
        return new String(chars).intern();
    }

}
