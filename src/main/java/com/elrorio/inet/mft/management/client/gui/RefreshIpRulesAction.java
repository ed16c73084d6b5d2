/*
 * Reloads the IP access rules for the domain held in a SharedState and stores them back into it.
 * The rules come from an IPAccessRuleLoader created for that domain on each action. Any failure
 * during loading or storing is fired as an ErrorEvent instead of being thrown.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class RefreshIpRulesAction extends ContextAction {

    private static final String actionNameKey = decodeChars(
            prepareChars(""));

    private static final String descriptionKey = decodeChars(
            prepareChars(""));

    private final SharedState source;

    /**
     * A null state is rejected up front, so actionPerformed never has to check it.
     */
    public RefreshIpRulesAction(EventContext context, SharedState source) {
        super(context, actionNameKey, descriptionKey);
        Assert.notNull(source);
        this.source = source;
    }

    public void actionPerformed(ActionEvent ae) {
        try {
            // setRules runs only after the load succeeds, so a failed load leaves the previously
            // stored rules in place.
            IPAccessRule[] ipRules = new IPAccessRuleLoader(context, source.getDomain()).load().getRules();
            source.setRules(ipRules);
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }

    }

    /**
     * Only a one-character input is flipped, with 0x3f; others pass through unchanged.
     */
    private static char[] prepareChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x3f;
        }
        return cs;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decodeChars(char[] cs) {
        // Each character is XORed in place with the key for its index modulo 5, and the interned
        // result is returned.
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 94;
                    break;
                case 2:
                    key = 40;
                    break;
                case 3:
                    key = 39;
                    break;
                default:
                    key = 63;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
