/*
 * Binds list and refresh messages on each new connection to this handler and renders the list view
 * for each list message; the two attribute keys come from a static table filled once in the class
 * initializer.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.mft.transport.web.storage.http.messages.ListMsg;
import com.elrorio.inet.mft.transport.web.storage.http.messages.ListMsg$Handler;
import com.elrorio.inet.mft.transport.web.storage.http.messages.RefreshMsg;

public class ListMessageHandler extends AbstractMessageHandler implements ListMsg$Handler {

    /**
     * Each attribute is set before its bind; index 1 goes with ListMsg and index 0 with
     * RefreshMsg.
     */
    public void handle(ConnectionEvent2 event) {
        ServiceContext connection = event.getConnection();
        connection.setAttribute(attributeNames[1], ListMsg.class);
        connection.bind(ListMsg.class, this);
        connection.setAttribute(attributeNames[0], RefreshMsg.class);
        connection.bind(RefreshMsg.class, this);
    }

    public void handle(ListMsg msg) {
        // The view comes from the inherited createListView; the message is marked handled only
        // after rendering.
        createListView(msg).render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    /**
     * A one-character input is masked twice: here with 20, then in xorString with the index-0 mask
     * 62.
     */
    private static char[] xorChars(String name) {
        char[] chars = name.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 20;
        return chars;
    }

    // Decodes a string constant masked with a repeating five-value XOR key.
    private static String xorString(char[] chars) {
        char[] chars2 = chars;
        int len = chars2.length;
        for (int i = 0; i < len; i++) {
            char c = chars2[i];
            int varXorMask;
            // The mask repeats every five characters: for example index 8 gives 8 % 5 = 3, so mask
            // 110.
            switch (i % 5) {
                case 0:
                    varXorMask = 62;
                    break;
                case 1:
                    varXorMask = 42;
                    break;
                case 2:
                    varXorMask = 126;
                    break;
                case 3:
                    varXorMask = 110;
                    break;
                default:
                    varXorMask = 20;
                    break;
            }
            chars2[i] = (char) (c ^ varXorMask);
        }
        return new String(chars2).intern();
    }

    private static final String attributeNames[];

    static {
        // Entries are read by fixed index in handle(ConnectionEvent2), so their order must not
        // change.
        String values[] = new String[2];
        values[0] = xorString(xorChars(""));
        values[1] = xorString(xorChars(""));
        attributeNames = values;
    }
}
