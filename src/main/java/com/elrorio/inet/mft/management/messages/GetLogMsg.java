/*
 * Carries a request for up to a given number of log lines from a named domain over a manager
 * connection. Both construction paths end in one constructor, which asserts that the domain name
 * is non-null and the line count is non-negative before storing them in final fields.
 * createOutgoing first obtains a new id from a GetIdRequest fired on the same connection.
 * GetLogMsg$Assembler reads the two getters to serialize, and accept dispatches to a
 * GetLogMsg$Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class GetLogMsg extends ManagerMsg {

    public static GetLogMsg createOutgoing(ConnectionContext server, String domainName, int lines) {
        // Each call fires a fresh GetIdRequest; domainName and lines are checked only afterwards
        // by the constructor.
        return new GetLogMsg(server, new GetIdRequest(server).fire().getId(), domainName, lines);
    }

    public GetLogMsg(ConnectionContext server, long id, String domainName, int lines) {
        super(server, id);
        // The null check runs before the assignment, so a null name is rejected before any field
        // is set.
        Assert.notNull(domainName);
        this.domainName = domainName;
        // Zero lines is accepted; only negative counts fall below the bound. strings[1] is passed
        // as the assertion message.
        Assert.greaterOrEqual(lines, 0L, strings[1]);
        this.lines = lines;
    }

    public String getDomainName() {
        return domainName;
    }

    public int getLines() {
        return lines;
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        // Joins the id, domain name and line count with table entries 2, 4 and 3 between them, in
        // that order. For example, id 5, domain d and 10 lines give
        // strings[2]+"5"+strings[4]+"d"+strings[3]+"10".
        return strings[2] + id +
               strings[4] + domainName +
               strings[3] + lines;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((GetLogMsg$Handler) handler).handle(this);
    }

    private final String domainName;
    private final int lines;

    /**
     * Five entries are decoded once at class load: 0 is the name, 1 is the assertion message, and
     * 2, 4 and 3 are the parameter separators.
     */
    private static final String[] strings = {
            decode( prepareChars( "" ) ),
            decode( prepareChars( "" ) ),
            decode( prepareChars( "" ) ),
            decode( prepareChars( "" ) ),
            decode( prepareChars( "" ) )
    };

    // Strings are stored XOR-masked and unmasked when the class loads.
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x71;
        }
        return chars;
    }

    /**
     * Uses a five-key cycle by index mod 5, where keys for positions 0 and 4 are both 113, and
     * interns the result.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 113;
                    break;
                case 1:
                    key = 78;
                    break;
                case 2:
                    key = 120;
                    break;
                case 3:
                    key = 20;
                    break;
                default:
                    key = 113;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
