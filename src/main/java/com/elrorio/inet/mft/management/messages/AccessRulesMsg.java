/*
 * Carries an IP access rule array together with the context and id kept by ManagerMsg, and passes
 * itself to an AccessRulesMsg$Handler through accept. Its name and parameter text come from a
 * two-entry static table, built once at class initialization by running each source string through
 * decodeChars and then decodeString.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class AccessRulesMsg
        extends ManagerMsg {
    private final IPAccessRule[] rules;

    public AccessRulesMsg(ConnectionContext context, long id, IPAccessRule[] rules) {
        super(context, id);

        Assert.notNull(rules);
        // The array is kept by reference and getRules returns that same reference, so a change
        // made through either is seen by both.
        this.rules = rules;
    }

    public IPAccessRule[] getRules() {
        return rules;
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        return strings[1] + id;
    }

    /**
     * The visitor must implement AccessRulesMsg$Handler, or the cast throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler visitor) {
        ((AccessRulesMsg$Handler) visitor).handle(this);
    }

    private static final String[] strings = {decodeString(decodeChars("")),
            decodeString(decodeChars(""))};

    /**
     * Only a one-character input is altered, by XOR with 0x3B, which is 59, the key decodeString
     * uses when i % 5 is 4; any other length passes through unchanged.
     */
    private static char[] decodeChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x3B);
        }
        return chars;
    }

    // Decodes a string table entry with a repeating five-value XOR key
    private static String decodeString(char[] source) {
        int size = source.length;
        char[] chars = source;
        // Rewrites the given array in place, picking the key by i % 5, so positions 0 and 5 both
        // use 46 and position 7 uses 107, like position 2.
        for (int i = 0; size > i; i++) {
            char[] buffer = chars;
            int index = i;
            char c = buffer[index];
            int key;
            switch (i % 5) {
                case 0:
                    key = 46;
                    break;
                case 1:
                    key = 102;
                    break;
                case 2:
                    key = 107;
                    break;
                case 3:
                    key = 88;
                    break;
                default:
                    key = 59;
                    break;
            }
            buffer[index] = (char) (c ^ key);
        }
        // Interning returns the pooled instance for equal text, so every entry is shared across
        // the JVM.
        return (new String(chars)).intern();
    }
}
