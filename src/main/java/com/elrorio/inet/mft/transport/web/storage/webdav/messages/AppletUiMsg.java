/*
 * Web message dispatched to AppletUiMsg$Handler through accept, with a fixed name and constant
 * parameter text.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.util.event.EventHandler;

public class AppletUiMsg extends WebMsg {

    /**
     * Computed once at class load and interned, so every instance returns the same String object
     * from getName.
     */
    private static final String name = decodeChars(stringToChars(""));

    public AppletUiMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getParametersString() {
        return "";
    }

    /**
     * A handler of any other type makes this cast throw ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((AppletUiMsg$Handler) handler).handle(this);
    }

    private static char[] stringToChars(String string) {
        char chars[] = string.toCharArray();
        // A one-character input is pre-masked with 0x5; with 0x29 applied at index 0, its net mask
        // is 0x2C.
        if (chars.length == 1)
            chars[0] ^= 0x5;
        return chars;
    }

    // XOR-decodes the characters with a five-value rotating key
    private static String decodeChars(char chars[]) {
        // The key is chosen by i % 5; index 7, for example, gives 2 and is XORed with 0xF.
        for (int i = 0, len = chars.length; len > i; i++)
            chars[i] ^= (i % 5) == 0 ? 0x29 : (i % 5) == 1 ? 0x7F : (i % 5) == 2 ? 0xF : (i % 5) == 3 ? 0xA : 0x5;
        return new String(chars).intern();
    }

}
