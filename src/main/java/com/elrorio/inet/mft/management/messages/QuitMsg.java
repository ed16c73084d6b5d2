/*
 * Represents a quit request in the manager message protocol that has no payload. createOutgoing
 * gets a fresh id by firing a GetIdRequest on the given context and then builds the message. The
 * public constructor instead takes an id directly, as QuitMsg$Assembler.restore does. Naming text
 * comes from a static table built at class load, and accept hands the message to a
 * QuitMsg$Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;

public class QuitMsg extends ManagerMsg {
    private static final String[] strings = {decode(toChars("")), decode(toChars(""))};

    public static QuitMsg createOutgoing(ConnectionContext serviceContext) {
        // The id is taken from the GetIdRequest fired on this context, not supplied by the caller.
        long id = new GetIdRequest(serviceContext).fire().getId();
        return new QuitMsg(serviceContext, id);
    }

    public QuitMsg(ConnectionContext context, long id) {
        super(context, id);
    }


    @Override
    public String getName() {
        return strings[1];
    }


    @Override
    public String getParametersString() {
        return (strings[0]) + (id);
    }


    /**
     * Throws ClassCastException when the handler is not a QuitMsg$Handler.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((QuitMsg$Handler) eventHandler).handle(this);
    }


    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // The XOR with 0x43 applies only to input that is exactly one character long.
            chars[0] ^= 0x43;
        }
        return chars;
    }


    // Reverses the repeating five-key XOR applied to the stored constants
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 19;
                    break;
                case 1:
                    key = 51;
                    break;
                case 2:
                    key = 16;
                    break;
                case 3:
                    key = 88;
                    break;
                default:
                    key = 67;
                    break;
            }
            // Position modulo 5 picks the key, so index 6 uses the case 1 key, 51.
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
