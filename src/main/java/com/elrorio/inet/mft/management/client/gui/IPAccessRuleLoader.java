/*
 * Fetches the IP access rules of one domain by running an IPAccessRulesRequest as a ManagedTask
 * whose display name comes from a string resource. A caller constructs it, calls load() to start
 * the task and check it, then reads the result with getRules(). The resource key is decoded once
 * when the class initialises and shared by every instance.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.IPAccessRulesRequest;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class IPAccessRuleLoader
extends ManagedTask {
    /**
     * Decoded once at class load and used as the StringResource key for the task's display name.
     */
    private static final String nameKey = IPAccessRuleLoader.xorDecode(IPAccessRuleLoader.toXorChars(""));

    public IPAccessRuleLoader(EventContext context, String domain) {
        super(context, new StringResource(context, nameKey).toString(), new IPAccessRulesRequest(context, domain));
    }

    public IPAccessRule[] getRules() {
        // The cast holds as long as task is the IPAccessRulesRequest that the constructor passed
        // to super.
        return ((IPAccessRulesRequest)this.task).getRules();
    }

    /**
     * Returns this so calls can be chained as loader.load().getRules(); any Throwable from start
     * or assertSuccess propagates to the caller.
     */
    public IPAccessRuleLoader load() throws Throwable {
        this.start();
        this.assertSuccess();
        return this;
    }

    private static char[] toXorChars(String source) {
        char[] chars = source.toCharArray();
        // Only a one-character source is pre-masked here, with 77; xorDecode then XORs position 0
        // with 71, a net XOR of 10. Longer sources pass through unchanged.
        if (chars.length == 1) {
            int n = 0;
            chars[n] = (char)(chars[n] ^ 77);
        }
        return chars;
    }

    // Reverses the per-position XOR masking of string constants
    private static String xorDecode(char[] chars) {
        int length = chars.length;
        int i = 0;
        while (length > i) {
            int mask;
            // Masks repeat with period five: index 7 gives 7 % 5 = 2, so mask 4, and index 5
            // reuses mask 71.
            switch (i % 5) {
                case 0:
                    mask = 71;
                    break;
                case 1:
                    mask = 73;
                    break;
                case 2:
                    mask = 4;
                    break;
                case 3:
                    mask = 12;
                    break;
                default:
                    mask = 77;
                    break;
            }
            chars[i] = (char)(chars[i] ^ mask);
            length = chars.length;
            ++i;
        }
        // intern() makes equal decoded keys share one String instance.
        return new String(chars).intern();
    }
}
