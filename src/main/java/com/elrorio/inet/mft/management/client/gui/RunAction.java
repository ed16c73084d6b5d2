/*
 * Holds a single-purpose action that asks a ServiceLimitsPanel to update its controls. Its name
 * and description come from two strings built once in the static initializer and passed to the
 * ContextAction constructor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class RunAction extends ContextAction {
    /**
     * Checked for null in the constructor, so actionPerformed can call it directly.
     */
    private final ServiceLimitsPanel target;
    private static final String[] labels;

    static {
        // Index 0 becomes the action name and index 1 the description.
        String[] stringArray = new String[2];
        stringArray[0] = decodeString(decodeChars(""));
        stringArray[1] = decodeString(decodeChars(""));
        labels = stringArray;
    }

    public RunAction(EventContext eventContext, ServiceLimitsPanel serviceLimitsPanel) {
        super(eventContext, labels[0], labels[1]);
        Assert.notNull(serviceLimitsPanel);
        target = serviceLimitsPanel;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        // Does nothing else itself, and ignores the event's details.
        target.updateControls();
    }

    // Prepares an obfuscated string constant for decoding.
    private static char[] decodeChars(String value) {
        char[] chars = value.toCharArray();
        // Only a one-character input is changed, by XOR with 57.
        if (chars.length == 1) {
            chars[0] ^= 57;
        }
        return chars;
    }

    // Decodes an XOR-obfuscated string constant.
    private static String decodeString(char[] chars) {
        // Position-based XOR in place: index 6 gives 6 % 5 = 1 and key 27, and the interned result
        // lets equal labels share one instance.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 18;
                    break;
                case 1:
                    key = 27;
                    break;
                case 2:
                    key = 78;
                    break;
                case 3:
                    key = 125;
                    break;
                default:
                    key = 57;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
