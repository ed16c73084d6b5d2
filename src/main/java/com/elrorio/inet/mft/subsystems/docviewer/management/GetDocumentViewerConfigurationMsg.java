/*
 * Manager message that asks the other side for its current document viewer configuration and
 * carries nothing besides its id. createOutgoing obtains a fresh id from the connection, and the
 * constructor alone is used when the message is restored with a received id. Name and parameter
 * text come from a static table, and accept dispatches to the matching handler interface.
 */
package com.elrorio.inet.mft.subsystems.docviewer.management;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;

public class GetDocumentViewerConfigurationMsg extends ManagerMsg {
    private static final String[] strings = {decodeString(toCharBuffer("")),
            decodeString(toCharBuffer(""))};

    public static GetDocumentViewerConfigurationMsg createOutgoing(ConnectionContext context) {
        // The id is taken from a GetIdRequest fired on the same context before the message is
        // built.
        return new GetDocumentViewerConfigurationMsg(context, new GetIdRequest(context).fire().getId());
    }

    public GetDocumentViewerConfigurationMsg(ConnectionContext context, long id) {
        super(context, id);
    }

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public String getParametersString() {
        // The result is the table prefix followed by the decimal id; there is no other parameter
        // to show.
        return strings[0] + this.id;
    }

    /**
     * The handler must implement GetDocumentViewerConfigurationMsg$Handler, otherwise the cast
     * throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((GetDocumentViewerConfigurationMsg$Handler) handler).handle(this);
    }

    private static char[] toCharBuffer(String s) {
        char[] charArray = s.toCharArray();
        // A one-character string gets an extra XOR with 0x14 before the per-position decoding.
        if (charArray.length == 1) {
            charArray[0] ^= 0x14;
        }
        return charArray;
    }

    private static String decodeString(char[] buf) {
        int i = 0;
        for (int length = buf.length; i < length; ++i) {
            char[] array = buf;
            final int index = i;
            char c = array[index];
            int key;
            // The key cycles by position: index 2 gives key 84, index 5 gives 5 % 5 = 0 and key
            // 125, and indices 4 and 9 use the default 20.
            switch (i % 5) {
                case 0: {
                    key = 125;
                    break;
                }
                case 1: {
                    key = 13;
                    break;
                }
                case 2: {
                    key = 84;
                    break;
                }
                case 3: {
                    key = 114;
                    break;
                }
                default: {
                    key = 20;
                    break;
                }
            }
            array[index] = (char) (c ^ key);
        }
        return new String(buf).intern();
    }
}
