/*
 * Provides an action that, when triggered, calls setAlwaysTrue on the RefreshTarget it was created
 * with. The constructor rejects a null target, so actionPerformed can call it without a check, and
 * the incoming event is ignored.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

final class RemoveExpressionAction extends ContextAction {

    private static final String actionName = decodeString(decodeChars(""));
    private static final String actionDescription = decodeString(decodeChars(""));

    /**
     * Assigned once in the constructor; nothing in this class changes it afterwards.
     */
    private RefreshTarget target;

    public RemoveExpressionAction(EventContext context, RefreshTarget target) {
        super(context, actionName, actionDescription);
        Assert.notNull(target);
        this.target = target;
    }

    public void actionPerformed(ActionEvent event) {
        target.setAlwaysTrue();
    }

    // Decodes an obfuscated string constant.
    private static char[] decodeChars(String value) {
        // Only a one-character input gets this extra XOR; longer ones are left as they are.
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x12;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by index % 5 (index 3 uses the case 3 key)
     * and interns the result.
     */
    private static String decodeString(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 75;
                    break;
                case 1:
                    key = 38;
                    break;
                case 2:
                    key = 121;
                    break;
                case 3:
                    key = 116;
                    break;
                default:
                    key = 18;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
