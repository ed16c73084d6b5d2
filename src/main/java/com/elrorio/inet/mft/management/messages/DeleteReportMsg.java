/*
 * Represents a request to delete a named report within a named domain as a manager message,
 * created either by createOutgoing with a fresh id or by the constructor with a known one. The
 * static block decodes the four-entry strings table once at class load. getName and
 * getParametersString read that table for display text. accept passes the message to a
 * DeleteReportMsg$Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class DeleteReportMsg extends ManagerMsg {

    private final String domainName;

    private final String reportName;

    /**
     * Decoded in place by the static block; index 3 names the message, and indices 0, 1 and 2
     * label the parameters.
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
            // Masks repeat every five positions, so index 8 uses the case 3 key.
            switch (i % 5) {
                case 0:
                    key = 'M';
                    break;

                case 1:
                    key = 'c';
                    break;

                case 2:
                    key = '.';
                    break;

                case 3:
                    key = '\024';
                    break;

                default:
                    key = '+';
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
        // Only a one-character input changes: it is XORed with 43 before decodeString applies its
        // position 0 key.
        if (cs.length == 1) {
            cl[0] = (char) (cl[0] ^ 43);
        }

        return cl;
    }

    public static DeleteReportMsg createOutgoing(ConnectionContext serviceContext, String domainName, String reportName) {
        // Gets a new id by firing a GetIdRequest on the context before the message is constructed.
        return new DeleteReportMsg(serviceContext, new GetIdRequest(serviceContext).fire().getId(), domainName, reportName);
    }

    public DeleteReportMsg(ConnectionContext serviceContext, long id, String domainName, String reportName) {
        super(serviceContext, id);
        // Both names go through Assert.notNull before they are stored, so callers must not pass
        // null.
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(reportName);
        this.reportName = reportName;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getReportName() {
        return reportName;
    }

    @Override
    public String getName() {
        return strings[3];
    }

    @Override
    public String getParametersString() {
        return strings[0] + id + strings[1] + domainName + strings[2] + reportName;
    }

    /**
     * The cast requires the handler to implement DeleteReportMsg$Handler; any other handler makes
     * it throw ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((DeleteReportMsg$Handler) handler).handle(this);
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
