/*
 * Binds this handler to each connection and answers every property-patch message with HTTP 501,
 * then marks it handled. The connection event stores an attribute and binds this object, so later
 * ProppatchMsg instances on that connection reach handle(ProppatchMsg). The attribute name is
 * built once at class load by XOR-transforming a character array.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.ProppatchMsg;

import javax.servlet.http.HttpServletResponse;

public class ProppatchMsgHandler extends AbstractMessageHandler implements ProppatchMsg.Handler {
    private static final String attributeName;
    
    public void handle(ConnectionEvent2 event) {
        ConnectionContext connection = event.getConnection();
        // The stored value is the message class itself, under the key computed in the static
        // block.
        connection.setAttribute(attributeName, ProppatchMsg.class);
        connection.bind(ProppatchMsg.class, this);
    }
    
    public void handle(ProppatchMsg msg) {
        HttpServletResponse response = msg.getResponse();
        sendError(response, 501);
        msg.setHandled();
    }
    
    private static char[] toScrambledChars(String source) {
        char[] chars = source.toCharArray();
        // Only a one-character array gets this extra XOR with 15; longer arrays pass through
        // unchanged.
        if (chars.length == 1) {
            chars[0] ^= 15;
        }

        return chars;
    }
    
    private static String unscramble(char[] chars) {
        char[] buffer = chars;
        int length = buffer.length;

        for(int index = 0; index < length; ++index) {
            char[] target = buffer;
            int position = index;
            char current = buffer[index];
            char key;
            // The key repeats every five positions, e.g. index 7 gives 7 % 5 = 2 and key 'C'; the
            // array is changed in place.
            switch(index % 5) {
                case 0:
                    key = '&';
                    break;
                case 1:
                    key = '-';
                    break;
                case 2:
                    key = 'C';
                    break;
                case 3:
                    key = '*';
                    break;
                default:
                    key = 15;
            }

            target[position] = (char)(current ^ key);
        }

        return (new String(buffer)).intern();
    }
    
    static {
        // Runs once at class load, so attributeName is set before any handle call reads it.
        attributeName = unscramble(toScrambledChars(""));
    }
}
