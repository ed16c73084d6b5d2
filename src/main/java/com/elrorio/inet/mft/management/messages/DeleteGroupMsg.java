/*
 * Represents a request to delete a named group within a named domain as a manager message, created
 * either by createOutgoing with a fresh id or by the constructor with a known one. The static
 * block decodes the four-entry strings table once at class load. getName and getParametersString
 * read that table for display text. accept passes the message to a DeleteGroupMsg$Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class DeleteGroupMsg extends ManagerMsg {

    private final String domainName;

    private final String groupName;

    /**
     * Decoded in place by the static block; index 0 names the message, and the other three entries
     * label its parameters.
     */
    private static final String[] strings;

    // removes the five-key XOR mask from an encoded string constant
    private static String decodeString(char[] cipher) {
        int i = 0;
        int j = cipher.length;
        char[] plain = cipher;
        for (; j > i; ++i) {
            char c = plain[i];
            char key;
            // Masks repeat every five positions, so index 6 uses the case 1 key.
            switch (i % 5) {
                case 0:
                    key = '\024';
                    break;

                case 1:
                    key = '5';
                    break;

                case 2:
                    key = 'O';
                    break;

                case 3:
                    key = 'n';
                    break;

                default:
                    key = 'Y';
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
        // Only a one-character input changes: it is XORed with 89 before decodeString applies its
        // position 0 key.
        if (cs.length == 1) {
            cl[0] = (char) (cl[0] ^ 89);
        }

        return cl;
    }

    public static DeleteGroupMsg createOutgoing(ConnectionContext serviceContext, String domainName, String groupName) {
        // Gets a new id by firing a GetIdRequest on the context before the message is constructed.
        return new DeleteGroupMsg(serviceContext, new GetIdRequest(serviceContext).fire().getId(), domainName, groupName);
    }

    public DeleteGroupMsg(ConnectionContext serviceContext, long id, String domainName, String groupName) {
        super(serviceContext, id);
        // Both names go through Assert.notNull before they are stored, so callers must not pass
        // null.
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(groupName);
        this.groupName = groupName;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getGroupName() {
        return groupName;
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        // The order is entry 2, the id, entry 3, the domain name, entry 1, then the group name.
        return strings[2] + id + strings[3] + domainName + strings[1] + groupName;
    }

    /**
     * The cast requires the handler to implement DeleteGroupMsg$Handler; any other handler makes
     * it throw ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((DeleteGroupMsg$Handler) handler).handle(this);
    }

    static {
        String values[] = new String[]{"", "", "", ""};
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
