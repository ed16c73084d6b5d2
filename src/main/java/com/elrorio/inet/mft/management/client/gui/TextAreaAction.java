/*
 * Provides an action that opens a text prompt seeded with a fixed string and the accessor's
 * current value, then passes the prompt's result to the accessor through setNotes. Both
 * constructor arguments must be non-null. A failure anywhere in the prompt or the update becomes
 * an ErrorEvent instead of an exception.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

final class TextAreaAction extends ContextAction {

    private static final String actionName = decodeString(decodeChars(""));
    private static final String actionDescription = decodeString(decodeChars(""));

    /**
     * Fixed at construction and passed as the first prompt argument every time the action runs.
     */
    private final String currentValue;
    private final SpinnerTextPanel valueAccessor;

    public TextAreaAction(EventContext context, String currentValue, SpinnerTextPanel valueAccessor) {
        super(context, actionName, actionDescription);
        Assert.notNull(currentValue);
        this.currentValue = currentValue;
        Assert.notNull(valueAccessor);
        this.valueAccessor = valueAccessor;
    }

    public void actionPerformed(ActionEvent event) {
        try {
            // The result is read from the prompt after open returns; if either call throws,
            // setNotes is skipped and the accessor keeps its previous notes.
            final String value = new TextPromptRequest(context, currentValue, valueAccessor.getValue()).open().getResult();
            valueAccessor.setNotes(value);
        } catch (Throwable exception) {
            new ErrorEvent(context, exception, true).fire();
        }
    }

    // Decodes an obfuscated string constant.
    private static char[] decodeChars(String value) {
        // Only a one-character input gets this extra XOR.
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x31;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by index % 5 and interns the result.
     */
    private static String decodeString(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 43;
                    break;
                case 1:
                    key = 7;
                    break;
                case 2:
                    key = 16;
                    break;
                case 3:
                    key = 3;
                    break;
                default:
                    key = 49;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
