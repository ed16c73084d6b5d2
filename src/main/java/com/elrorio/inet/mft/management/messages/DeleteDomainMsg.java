/*
 * Represents a request to delete a named domain as a manager message, created either by
 * createOutgoing with a fresh id or by the constructor with a known one. The static block decodes
 * the strings table once at class load, and getName and getParametersString build display text
 * from that table. accept passes the message to a DeleteDomainMsg$Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class DeleteDomainMsg extends ManagerMsg {

    private final String domainName;

    /**
     * Decoded in place by the static block; getName reads index 2, and getParametersString reads
     * indices 0 and 1.
     */
    private static final String[] strings;

    // removes the five-key XOR mask from an encoded string constant
    private static String decodeString(char[] cipher) {
        int i = 0;
        int j = cipher.length;
        char[] plain = cipher;
        // The mask cycles by i % 5, so index 7 uses the case 2 key, and the array is overwritten
        // in place.
        for (; j > i; ++i) {
            char c = plain[i];
            char key;
            switch (i % 5) {
                case 0:
                    key = '\021';
                    break;

                case 1:
                    key = 'c';
                    break;

                case 2:
                    key = 'g';
                    break;

                case 3:
                    key = 'k';
                    break;

                default:
                    key = '\002';
                    break;
            }
            plain[i] = (char) (c ^ key);
        }

        return new String(plain).intern();
    }

    private static char[] xorChars(String s) {
        char[] cs = s.toCharArray();

        // strings shorter than two characters get their first character masked
        char[] cl = cs;
        // Only a one-character input changes here: it is XORed with 2, and decodeString then
        // applies its position 0 key.
        if (cs.length == 1) {
            cl[0] = (char) (cl[0] ^ 2);
        }

        return cl;
    }

    public static DeleteDomainMsg createOutgoing(ConnectionContext serviceContext, String domainName) {
        // Gets a new id by firing a GetIdRequest on the context, then builds the message.
        return new DeleteDomainMsg(serviceContext, new GetIdRequest(serviceContext).fire().getId(), domainName);
    }

    public DeleteDomainMsg(ConnectionContext serviceContext, long id, String domainName) {
        super(serviceContext, id);
        // The domain name goes through Assert.notNull before it is stored, so callers must pass a
        // non-null name.
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public String getDomainName() {
        return domainName;
    }

    @Override
    public String getName() {
        return strings[2];
    }

    @Override
    public String getParametersString() {
        // Builds entry 0, then the inherited id, then entry 1, then the domain name.
        return strings[0] + id + strings[1] + domainName;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((DeleteDomainMsg$Handler) handler).handle(this);
    }

    static {
        String values[] = new String[]{"", "", ""};
        int i = 0;
        int j = values.length;
        String decoded[] = values;
        do {
            if (j <= i) {
                break;
            }
            String s = decoded[i];
            decoded[i] = decodeString(xorChars(s));
            ++i;
        } while (true);
        strings = values;
    }
}
