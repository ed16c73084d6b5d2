/*
 * Wraps a document-conversion web request as a message that is delivered to a
 * ConvertDocumentMessage.Handler. The file name comes from a request parameter, and the logical
 * name comes from a DocumentToken stored as a request attribute. The domain is taken from the
 * message context two enclosures out. Its string constants are built once in the static
 * initializer through unmask and decode.
 */
package com.elrorio.inet.mft.subsystems.docviewer.web;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.util.event.EventHandler;

public class ConvertDocumentMessage extends WebMsg {

    /**
     * Holds, by index: 0 the prefix used by getParametersString, 1 the message name, and 2 the
     * request attribute key under which a DocumentToken is looked up.
     */
    private static final String[] STRINGS;
    private static final String FILENAME_PARAM;

    public ConvertDocumentMessage(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return STRINGS[1];
    }

    @Override
    public String getParametersString() {
        // A missing file parameter yields the prefix followed by the text "null", because string
        // concatenation renders null that way.
        return STRINGS[0] + getFilename();
    }

    public String getFilename() {
        return requestContext.getParameter(FILENAME_PARAM);
    }

    /**
     * Returns null when no token is stored on the request, so callers must allow for a missing
     * logical name. The cast fails with ClassCastException if another type is stored under that
     * key.
     */
    public String getLogicalName() {
        DocumentToken token = (DocumentToken) requestContext.getRequest().getAttribute(STRINGS[2]);
        return token != null ? token.getLogicalName() : null;
    }

    public Domain getDomain() {
        return (Domain) getContext().getEnclosedContext().getEnclosedContext();
    }

    /**
     * The event machinery calls accept with the bound handler, and the cast requires that handler
     * to implement Handler.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    public static interface Handler extends EventHandler {
        void handle(ConvertDocumentMessage message);
    }

    // Decodes the masked string constants.
    private static char[] unmask(String value) {
        // Only a one-character value gets this extra XOR, so it is XORed twice: once here and once
        // with the position-0 key in decode.
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x3a;
        }
        return chars;
    }

    /**
     * Each char is XORed with one of five keys chosen by its index mod 5, so index 7 uses the case
     * 2 key. The result is interned, so equal constants share one instance.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 69;
                    break;
                case 1:
                    key = 8;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 27;
                    break;
                default:
                    key = 58;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        // STRINGS is assigned only after every element is filled, so the field never holds a
        // partly filled array.
        String[] strings = new String[3];
        FILENAME_PARAM = decode(unmask(""));
        strings[0] = decode(unmask(""));
        strings[1] = decode(unmask(""));
        strings[2] = decode(unmask(""));
        STRINGS = strings;
    }
}
