/*
 * Carries the request and response contexts of one WebDavMsg and dispatches it to a
 * CopyMsg$Handler via accept. Its name is computed once at class load.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class CopyMsg extends WebDavMsg {

    private static final String name = decodeChars(stringToChars(""));

    public CopyMsg(RequestContext requestContext, ResponseContext responseContext) throws Exception {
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
        ((CopyMsg$Handler) handler).handle(this);
    }

    private static char[] stringToChars(String string) {
        char chars[] = string.toCharArray();
        // For a one-character input the net mask is 0x53 ^ 0x16 = 0x45.
        if (chars.length == 1)
            chars[0] ^= 0x53;
        return chars;
    }

    // XOR-decodes the characters with a five-value rotating key
    private static String decodeChars(char chars[]) {
        // Index 6, for example, gives 6 % 5 = 1 and is XORed with 0x71.
        for (int i = 0, len = chars.length; len > i; i++)
            chars[i] ^= (i % 5) == 0 ? 0x16 : (i % 5) == 1 ? 0x71 : (i % 5) == 2 ? 0xE : (i % 5) == 3 ? 0x25 : 0x53;
        return new String(chars).intern();
    }

}
