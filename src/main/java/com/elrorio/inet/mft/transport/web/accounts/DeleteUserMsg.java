/*
 * Wraps a request that deletes one or more user accounts. getLogins reads a multi-valued login
 * parameter, and isDeleteOwnedAccounts reads a flag by its text value. getParametersString renders
 * both into one summary string built from the private constants in NAMES, and accept dispatches
 * the message to this class's Handler.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class DeleteUserMsg extends AccountMsg {

    private static final String PARAM_DELETE_OWNED_ACCOUNTS = decode(prepare(""));

    /**
     * Private names by index: 0 is the login parameter and 4 is the message name. Entries 3 and 1
     * are the texts placed before the login list and before the flag in getParametersString, and 2
     * is the separator between logins.
     */
    private static final String[] NAMES = new String[] {
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))
    };

    public DeleteUserMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return NAMES[4];
    }

    @Override
    public String getParametersString() {
        StringBuffer stringBuffer = new StringBuffer(NAMES[3]);
        String[] logins = getLogins();
        if (logins != null) {
            // Appends the separator only between logins, so ["a", "b", "c"] yields a, separator,
            // b, separator, c, with none after the last. A null array leaves just the prefix
            // followed by the flag part.
            for (int i = 0, length = logins.length; i < length; i++) {
                stringBuffer.append(logins[i]);
                if (i < length - 1) {
                    stringBuffer.append(NAMES[2]);
                }
            }
        }
        stringBuffer.append(NAMES[1]).append(isDeleteOwnedAccounts());
        return stringBuffer.toString();
    }

    public String[] getLogins() {
        return requestContext.getParameters(NAMES[0]);
    }

    public boolean isDeleteOwnedAccounts() {
        // Unlike the presence-based flags in AddUserMsg, Boolean.valueOf is true only for the text
        // true in any letter case; a missing parameter or any other value gives false.
        return Boolean.valueOf(requestContext.getParameter(PARAM_DELETE_OWNED_ACCOUNTS));
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    // Decodes the obfuscated string constants of this class.
    private static char[] prepare(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7c;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 31;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 83;
                    break;
                case 3:
                    key = 82;
                    break;
                default:
                    key = 124;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static interface Handler extends EventHandler {
        public void handle(DeleteUserMsg msg);
    }
}
