/*
 * Wraps a request to open the document viewer page for a file named by a request parameter, and
 * delivers it to a GetDocumentViewerMessage.Handler. The message name and the parameter prefix are
 * built in the static initializer. The public static counter is read by DocumentValidator and
 * DocumentViewerMessageHandler to choose their branches.
 */
package com.elrorio.inet.mft.subsystems.docviewer.web;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.util.event.EventHandler;

public class GetDocumentViewerMessage extends WebMsg {

    /**
     * Holds, by index: 0 the prefix used by getParametersString and 1 the message name.
     */
    private static final String[] STRINGS;
    private static final String FILENAME_PARAM;
    /**
     * This is a mutable static shared by every instance and thread. None of these classes assigns
     * it, so it keeps Java's default of 0 here.
     */
    public static int counter;

    public GetDocumentViewerMessage(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return STRINGS[1];
    }

    @Override
    public String getParametersString() {
        // A missing file parameter gives the prefix followed by "null".
        return STRINGS[0] + getFilename();
    }

    public String getFilename() {
        return requestContext.getParameter(FILENAME_PARAM);
    }

    /**
     * The cast requires the bound handler to implement this class's Handler interface.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    public static interface Handler extends EventHandler {
        void handle(GetDocumentViewerMessage message);
    }

    // Decodes the masked string constants.
    private static char[] unmask(String value) {
        // Only one-character values get this extra XOR on top of decode's position-0 key.
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1e;
        }
        return chars;
    }

    /**
     * Each char is XORed with a key chosen by its index mod 5, so index 3 uses the case 3 key. The
     * result is interned so equal constants share one instance.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 95;
                    break;
                case 1:
                    key = 23;
                    break;
                case 2:
                    key = 83;
                    break;
                case 3:
                    key = 118;
                    break;
                default:
                    key = 30;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        // STRINGS is assigned only after both entries are filled.
        String[] strings = new String[2];
        FILENAME_PARAM = decode(unmask(""));
        strings[0] = decode(unmask(""));
        strings[1] = decode(unmask(""));
        STRINGS = strings;
    }
}
