/*
 * Wraps a request that edits an account's login, user name and e-mail, which it reads through
 * getters inherited from AccountMsg. getParametersString joins those three values with label texts
 * from NAMES, and accept dispatches the message to this class's Handler.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class EditAccountMsg extends AccountMsg {

    /**
     * Private names by index: 0 is the message name, and 3, 1 and 2 are the texts placed before
     * the login, the user name and the e-mail in getParametersString.
     */
    private static final String[] NAMES = new String[] {
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))
    };

    public EditAccountMsg(RequestContext requestContext, ResponseContext responseContext) throws Exception {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return NAMES[0];
    }

    @Override
    public String getParametersString() {
        // String concatenation turns a null value into the text null rather than throwing, so a
        // missing field still yields a complete string.
        return NAMES[3] + getLogin() + NAMES[1] + getUsername() + NAMES[2] + getEmail();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    // Decodes the obfuscated string constants of this class.
    private static char[] prepare(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x56;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 87;
                    break;
                case 1:
                    key = 77;
                    break;
                case 2:
                    key = 94;
                    break;
                case 3:
                    key = 96;
                    break;
                default:
                    key = 86;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static interface Handler extends EventHandler {
        public void handle(EditAccountMsg msg);
    }
}
