/*
 * Carries the request and response contexts of one WebDavMsg and dispatches it to a
 * HeadMsg$Handler via accept. Its name is computed once at class load.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class HeadMsg extends WebDavMsg {

    private static final String name = decodeChars(stringToChars(""));

    public HeadMsg(RequestContext requestContext, ResponseContext responseContext) throws Exception {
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
        ((HeadMsg$Handler) handler).handle(this);
    }

    private static char[] stringToChars(String string) {
        char chars[] = string.toCharArray();
        // For a one-character input the net mask is 0x28 ^ 0x10 = 0x38.
        if (chars.length == 1)
            chars[0] ^= 0x28;
        return chars;
    }

    // XOR-decodes the characters with a five-value rotating key
    private static String decodeChars(char chars[]) {
        // Index 5, for example, gives 5 % 5 = 0 and is XORed with 0x10.
        for (int i = 0, len = chars.length; len > i; i++)
            chars[i] ^= (i % 5) == 0 ? 0x10 : (i % 5) == 1 ? 0x6B : (i % 5) == 2 ? 0x5F : (i % 5) == 3 ? 0x26 : 0x28;
        return new String(chars).intern();
    }

}
