/*
 * Represents a request for the searching service's configuration that holds only the connection
 * context and message id kept by ManagerMsg. createOutgoing obtains an id by firing a GetIdRequest
 * on the same connection before constructing. The public constructor takes an id directly, as the
 * matching assembler's restore does. accept dispatches to a
 * GetSearchingServiceConfigurationMsg$Handler, and the name and parameter text come from a
 * two-entry table decoded when the class loads.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;

public class GetSearchingServiceConfigurationMsg extends ManagerMsg {

    public static GetSearchingServiceConfigurationMsg createOutgoing(ConnectionContext server) {
        // Each call fires a fresh GetIdRequest on server and constructs with the id it returns.
        return new GetSearchingServiceConfigurationMsg(server, new GetIdRequest(server).fire().getId());
    }

    public GetSearchingServiceConfigurationMsg(ConnectionContext server, long id) {
        super(server, id);
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        // The parameter text is entry 1 followed by the id; for example, id 300 yields strings[1]
        // + "300".
        return strings[1] + id;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((GetSearchingServiceConfigurationMsg$Handler) handler).handle(this);
    }

    /**
     * Decoded once at class load; entry 0 is the name and entry 1 is the parameter prefix.
     */
    private static final String[] strings = {
            decode( prepareChars( "" ) ),
            decode( prepareChars( "" ) )
    };

    // Strings are stored XOR-masked and unmasked when the class loads.
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x55;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key picked by index mod 5 (index 9 gives 9 % 5 = 4 and so key
     * 85), then interns the string.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 4;
                    break;
                case 1:
                    key = 56;
                    break;
                case 2:
                    key = 84;
                    break;
                case 3:
                    key = 42;
                    break;
                default:
                    key = 85;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
