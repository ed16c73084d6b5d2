/*
 * Wraps a request to download a converted document. It carries the document's logical name from a
 * request parameter and is delivered to a GetDocumentMessage.Handler. The message name and the
 * parameter-string prefix are constants built once in the static initializer through unmask and
 * decode.
 */
package com.elrorio.inet.mft.subsystems.docviewer.web;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.util.event.EventHandler;

public class GetDocumentMessage extends WebMsg {

    /**
     * Holds, by index: 0 the message name and 1 the prefix used by getParametersString.
     */
    private static final String[] STRINGS;
    private static final String ID_PARAM;

    public GetDocumentMessage(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return STRINGS[0];
    }

    @Override
    public String getParametersString() {
        // A missing parameter gives the prefix followed by "null", since string concatenation
        // renders null that way.
        return STRINGS[1] + getLogicalName();
    }

    /**
     * Returns null when the parameter is absent. DocumentValidator checks the value with
     * StringTools.isValidString before the registry lookup.
     */
    public String getLogicalName() {
        return requestContext.getParameter(ID_PARAM);
    }

    /**
     * The cast requires the bound handler to implement this class's Handler interface.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    public static interface Handler extends EventHandler {
        void handle(GetDocumentMessage message);
    }

    // Decodes the masked string constants.
    private static char[] unmask(String value) {
        // Only one-character values get this extra XOR on top of decode's position-0 key.
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0xf;
        }
        return chars;
    }

    /**
     * Each char is XORed with a key chosen by its index mod 5, so index 5 reuses the case 0 key.
     * The result is interned.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 121;
                    break;
                case 1:
                    key = 37;
                    break;
                case 2:
                    key = 31;
                    break;
                case 3:
                    key = 106;
                    break;
                default:
                    key = 15;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        // STRINGS is assigned only after both entries are filled.
        String[] strings = new String[2];
        ID_PARAM = decode(unmask(""));
        strings[0] = decode(unmask(""));
        strings[1] = decode(unmask(""));
        STRINGS = strings;
    }
}
