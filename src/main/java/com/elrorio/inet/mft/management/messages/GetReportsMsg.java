/*
 * Represents a request for reports belonging to a named domain, sent over a manager connection.
 * Both construction paths meet in one constructor, which asserts that domainName is non-null and
 * stores it in a final field. createOutgoing first obtains an id by firing a GetIdRequest on the
 * same connection. GetReportsMsg$Assembler reads getDomainName to serialize the payload. accept
 * dispatches to a GetReportsMsg$Handler, and the name and parameter text come from a two-entry
 * table decoded at class load.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class GetReportsMsg extends ManagerMsg {

    public static GetReportsMsg createOutgoing(ConnectionContext server, String domainName) {
        // Each call fires its own GetIdRequest; the domain name is checked only once the id has
        // been obtained.
        return new GetReportsMsg(server, new GetIdRequest(server).fire().getId(), domainName);
    }

    public GetReportsMsg(ConnectionContext server, long id, String domainName) {
        super(server, id);
        // Asserts before assigning, so a null name is rejected before the field is set.
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public String getDomainName() {
        return domainName;
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        // Only the id appears in this text; the domain name is not part of it. For example, id 3
        // yields strings[1] + "3".
        return strings[1] + id;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((GetReportsMsg$Handler) handler).handle(this);
    }

    private final String domainName;

    /**
     * Built once at class initialization; entry 0 is the name and entry 1 is the parameter prefix.
     */
    private static final String[] strings = {
            decode( prepareChars( "" ) ),
            decode( prepareChars( "" ) )
    };

    // Strings are stored XOR-masked and unmasked when the class loads.
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7e;
        }
        return chars;
    }

    /**
     * Applies a key chosen by index mod 5 to each char in place (index 2 and index 7 both use 58),
     * then interns.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 48;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 58;
                    break;
                case 3:
                    key = 12;
                    break;
                default:
                    key = 126;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
