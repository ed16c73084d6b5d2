/*
 * Account message for a logout request that carries no parameters of its own. When dispatched,
 * accept hands the message to a LogoutMsg$Handler by casting the supplied handler. Its name is a
 * constant built once during class loading through prepare and decode, and getName returns that
 * constant for every instance.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class LogoutMsg extends AccountMsg {

    /**
     * Interned during class initialisation and shared by all instances.
     */
    private static final String NAME = decode(prepare(""));

    public LogoutMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return NAME;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getParametersString() {
        // No request parameters belong to this message, so the parameter string is empty for every
        // instance.
        return "";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((LogoutMsg$Handler) eventHandler).handle(this);
    }

    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        // Only a single-character input is altered before decoding; empty and longer strings are
        // returned unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x6a;
        }
        return chars;
    }

    // Restores a masked string by XOR with a repeating five-value key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Each character is XORed with a key picked by its index modulo five, so the key
            // sequence repeats every five characters.
            switch (i % 5) {
                case 0:
                    key = 88;
                    break;
                case 1:
                    key = 82;
                    break;
                case 2:
                    key = 89;
                    break;
                case 3:
                    key = 16;
                    break;
                default:
                    key = 106;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // The interned result is the canonical instance of that string value.
        return new String(chars).intern();
    }

}
