/*
 * A manager message that carries no fields beyond its context and id. createOutgoing fetches an id
 * through a fired GetIdRequest, and the public constructor serves incoming messages rebuilt by the
 * assembler. accept hands the message to a StartDomainsMsg$Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;

public class StartDomainsMsg extends ManagerMsg {

    public static StartDomainsMsg createOutgoing(ConnectionContext serviceContext) {
        return new StartDomainsMsg(serviceContext, new GetIdRequest(serviceContext).fire().getId());
    }


    public StartDomainsMsg(ConnectionContext serviceContext, long messageId) {
        super(serviceContext, messageId);
    }


    @Override
    public String getName() {
        // Reads the second table entry, and getParametersString prefixes the inherited id with the
        // first.
        return strings[1];
    }

    @Override
    public String getParametersString() {
        return strings[0] + id;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((StartDomainsMsg$Handler)handler).handle(this);
    }

    private static final String strings[] = {
        decode(toChars("")),
        decode(toChars("")),
    };

    // Obfuscated string constants are decoded with a repeating XOR mask.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // A one-char input is XORed with 0x68 here and then again with 66 in decode at index 0.
        if (chars.length == 1) {
            chars[0] ^= 0x68;
        }
        return chars;
    }

    /**
     * The masks repeat every five chars, and indexes 2 and 4 both use 104, so those positions
     * share a mask.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 66;
                    break;
                case 1:
                    mask = 71;
                    break;
                case 2:
                    mask = 104;
                    break;
                case 3:
                    mask = 127;
                    break;
                default:
                    mask = 104;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
