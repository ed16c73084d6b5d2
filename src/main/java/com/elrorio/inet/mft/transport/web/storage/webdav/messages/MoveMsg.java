/*
 * Carries the request and response contexts of one WebDavMsg and dispatches it to a
 * MoveMsg$Handler via accept. Its name is computed once at class load.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class MoveMsg extends WebDavMsg {

    private static final String name = decodeChars(stringToChars(""));

    public MoveMsg(RequestContext requestContext, ResponseContext responseContext) throws Exception {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * A handler of any other type makes this cast throw ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((MoveMsg$Handler) handler).handle(this);
    }

    private static char[] stringToChars(String string) {
        char chars[] = string.toCharArray();
        // For a one-character input the net mask is 0x7F ^ 0x14 = 0x6B.
        if (chars.length == 1)
            chars[0] ^= 0x7F;
        return chars;
    }

    // XOR-decodes the characters with a five-value rotating key
    private static String decodeChars(char chars[]) {
        // Index 6, for example, gives 6 % 5 = 1 and is XORed with 0x66.
        for (int i = 0, len = chars.length; len > i; i++)
            chars[i] ^= (i % 5) == 0 ? 0x14 : (i % 5) == 1 ? 0x66 : (i % 5) == 2 ? 0x12 : (i % 5) == 3 ? 0x3A : 0x7F;
        return new String(chars).intern();
    }

}
