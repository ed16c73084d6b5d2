/*
 * Represents a request to delete a named monitor within a named domain as a manager message,
 * created either by createOutgoing with a fresh id or by the constructor with a known one. The
 * static block decodes the four-entry strings table once at class load. getName and
 * getParametersString read that table for display text. accept passes the message to a
 * DeleteMonitorMsg$Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class DeleteMonitorMsg extends ManagerMsg {

    private final String domainName;

    private final String monitorName;

    /**
     * Decoded in place by the static block; index 3 names the message, and indices 1, 0 and 2
     * label the parameters in that order.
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
            // Masks repeat every five positions, so index 5 wraps back to the case 0 key.
            switch (i % 5) {
                case 0:
                    key = 'g';
                    break;

                case 1:
                    key = '8';
                    break;

                case 2:
                    key = ')';
                    break;

                case 3:
                    key = '\035';
                    break;

                default:
                    key = '\034';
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
        // Only a one-character input changes: it is XORed with 28 before decodeString applies its
        // position 0 key.
        if (cs.length == 1) {
            cl[0] = (char) (cl[0] ^ 28);
        }

        return cl;
    }

    public static DeleteMonitorMsg createOutgoing(ConnectionContext serviceContext, String domainName, String monitorName) {
        // Gets a new id by firing a GetIdRequest on the context before the message is constructed.
        return new DeleteMonitorMsg(serviceContext, new GetIdRequest(serviceContext).fire().getId(), domainName, monitorName);
    }

    public DeleteMonitorMsg(ConnectionContext serviceContext, long id, String domainName, String monitorName) {
        super(serviceContext, id);
        // Both names go through Assert.notNull before they are stored, so callers must not pass
        // null.
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(monitorName);
        this.monitorName = monitorName;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getMonitorName() {
        return monitorName;
    }

    @Override
    public String getName() {
        return strings[3];
    }

    @Override
    public String getParametersString() {
        return strings[1] + id + strings[0] + domainName + strings[2] + monitorName;
    }

    /**
     * The cast requires the handler to implement DeleteMonitorMsg$Handler; any other handler makes
     * it throw ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((DeleteMonitorMsg$Handler) handler).handle(this);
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
            // Each entry is replaced by its decoded form, and strings then refers to this same
            // array rather than a copy.
            decoded[i] = decodeString(xorChars(s));
            ++i;
        } while (true);
        strings = values;
    }
}
