/*
 * Represents a request for the manager's configuration that holds only the connection and message
 * id kept by ManagerMsg. createOutgoing gets a new id by firing a GetIdRequest on the same
 * connection, while the public constructor accepts an id directly, as the matching assembler's
 * restore does. accept hands the message to a GetManagerConfigurationMsg$Handler. getName and
 * getParametersString read from a two-entry table decoded at class load.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;

public class GetManagerConfigurationMsg extends ManagerMsg {

    public static GetManagerConfigurationMsg createOutgoing(ConnectionContext server) {
        // Each call fires a new GetIdRequest on server and uses whatever id it returns.
        return new GetManagerConfigurationMsg(server, new GetIdRequest(server).fire().getId());
    }

    public GetManagerConfigurationMsg(ConnectionContext server, long id) {
        super(server, id);
    }

    @Override
    public String getName() {
        // The name is entry 1 here, not entry 0, so the table order below must stay in step with
        // these two methods.
        return strings[1];
    }

    @Override
    public String getParametersString() {
        // The parameter text is entry 0 followed by the id; for example, id 7 yields strings[0] +
        // "7".
        return strings[0] + id;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((GetManagerConfigurationMsg$Handler) handler).handle(this);
    }

    /**
     * Decoded once at class load: entry 0 is the parameter prefix and entry 1 is the name.
     */
    private static final String[] strings = {
            decode( prepareChars( "" ) ),
            decode( prepareChars( "" ) )
    };

    // Strings are stored XOR-masked and unmasked when the class loads.
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x3a;
        }
        return chars;
    }

    /**
     * Keys cycle by index mod 5; for example, index 6 uses 6 % 5 = 1 and so key 22. The result is
     * interned.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 86;
                    break;
                case 1:
                    key = 22;
                    break;
                case 2:
                    key = 35;
                    break;
                case 3:
                    key = 77;
                    break;
                default:
                    key = 58;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
