/*
 * Carries a ManagerConfiguration as a manager message, with the context and id passed on to
 * ManagerMsg. The configuration is fixed at construction and must be non-null. getName and
 * getParametersString return text from a static table that toChars and decode build at class load.
 * accept dispatches the message to a ManagerConfigurationMsg$Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class ManagerConfigurationMsg extends ManagerMsg {
    private final ManagerConfiguration configuration;
    /**
     * Built once during static initialization, and decode interns each entry.
     */
    private static final String[] strings = {decode(toChars("")),
            decode(toChars(""))};


    public ManagerConfigurationMsg(ConnectionContext context,
                                   long id,
                                   ManagerConfiguration configuration) {
        super(context, id);
        Assert.notNull(configuration);
        this.configuration = configuration;
    }


    public ManagerConfiguration getConfiguration() {
        return configuration;
    }


    @Override
    public String getName() {
        return strings[1];
    }


    @Override
    public String getParametersString() {
        // The id is appended after entry 0, so id 42 gives that entry followed by "42".
        return (strings[0]) + (id);
    }


    /**
     * A handler that is not a ManagerConfigurationMsg$Handler makes the cast throw
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((ManagerConfigurationMsg$Handler) eventHandler).handle(this);
    }


    /**
     * XORs the character with 0x2b only when the input has exactly one character; inputs of any
     * other length pass through unchanged. decode then works in place on the returned array.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2b;
        }
        return chars;
    }


    // Reverses the repeating five-key XOR applied to the stored constants
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 66;
                    break;
                case 1:
                    key = 59;
                    break;
                case 2:
                    key = 64;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 43;
                    break;
            }
            // The key depends on the position modulo 5, so index 7 uses the case 2 key, 64.
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
