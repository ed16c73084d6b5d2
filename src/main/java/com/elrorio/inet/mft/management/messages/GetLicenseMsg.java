/*
 * Represents a license request on a manager connection that holds only the connection context and
 * message id kept by ManagerMsg. createOutgoing obtains an id by firing a GetIdRequest on the same
 * connection before constructing. The public constructor takes an id directly, as
 * GetLicenseMsg$Assembler.restore does for incoming messages. accept routes the message to a
 * GetLicenseMsg$Handler, and the name and parameter text come from a two-entry string table
 * decoded at class load.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;

public class GetLicenseMsg extends ManagerMsg {

    public static GetLicenseMsg createOutgoing(ConnectionContext server) {
        // Each call fires its own GetIdRequest on server, and fire() must return before the id can
        // be read from it.
        return new GetLicenseMsg(server, new GetIdRequest(server).fire().getId());
    }

    public GetLicenseMsg(ConnectionContext server, long id) {
        super(server, id);
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        // The parameter text is table entry 1 followed by the numeric id; for example, id 42
        // yields strings[1] + "42".
        return strings[1] + id;
    }

    /**
     * The cast is unchecked, so a handler that does not implement GetLicenseMsg$Handler raises
     * ClassCastException here.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((GetLicenseMsg$Handler) handler).handle(this);
    }

    /**
     * Decoded once during class initialization; entry 0 feeds getName and entry 1 prefixes
     * getParametersString.
     */
    private static final String[] strings = {
            decode( prepareChars( "" ) ),
            decode( prepareChars( "" ) )
    };

    // Strings are stored XOR-masked and unmasked when the class loads.
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4c;
        }
        return chars;
    }

    /**
     * Walks the array once and XORs each position with a key picked by index mod 5 (index 3 and
     * index 8 both use 87), then returns the interned string.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 18;
                    break;
                case 1:
                    key = 125;
                    break;
                case 2:
                    key = 88;
                    break;
                case 3:
                    key = 87;
                    break;
                default:
                    key = 76;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
