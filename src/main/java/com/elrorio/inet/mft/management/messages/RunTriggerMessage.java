/*
 * Asks for a named trigger in a named domain to be run. Both names are kept as final fields
 * alongside the context and id held by ManagerMsg. Unlike the other messages in this package, the
 * constructor performs no null checks and the class has no createOutgoing factory, so callers must
 * supply the id themselves. Naming text comes from a static table built at class load, and accept
 * dispatches to a RunTriggerMessage$Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;

public class RunTriggerMessage extends ManagerMsg {


    private final String domainName;
    private final String triggerName;

    private static final String[] strings = {decode(toChars("")), decode(toChars(""))};


    /**
     * Either name may be null; nothing here rejects it.
     */
    public RunTriggerMessage(ConnectionContext context, long id, String domainName, String triggerName) {
        super(context, id);
        this.domainName = domainName;
        this.triggerName = triggerName;
    }


    public String getDomainName() {
        return domainName;
    }


    public String getTriggerName() {
        return triggerName;
    }


    @Override
    public String getName() {
        return strings[1];
    }


    @Override
    public String getParametersString() {
        // The id is appended after entry 0; getName returns entry 1.
        return (strings[0]) + (id);
    }


    /**
     * Throws ClassCastException when the handler is not a RunTriggerMessage$Handler.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((RunTriggerMessage$Handler) eventHandler).handle(this);
    }


    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // The XOR with 0xb applies only to input that is exactly one character long.
            chars[0] ^= 0xb;
        }
        return chars;
    }


    // Reverses the repeating five-key XOR applied to the stored constants
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 125;
                    break;
                case 1:
                    key = 127;
                    break;
                case 2:
                    key = 103;
                    break;
                case 3:
                    key = 15;
                    break;
                default:
                    key = 11;
                    break;
            }
            // Position modulo 5 selects the key, so index 4 falls to the default key, 11.
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }


}
