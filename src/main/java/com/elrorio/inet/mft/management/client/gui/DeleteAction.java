/*
 * Deletes a named domain after the user confirms. The action asks a Confirmation with the item
 * name, runs a DescriptorStringWindow for that item, then removes the domain from the ClientModel.
 * Any Throwable from the last two steps is reported through an ErrorEvent instead of leaving the
 * handler.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientModel;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;

import java.awt.event.ActionEvent;

final class DeleteAction extends ContextAction {
    private static final String actionName;
    private static final String actionDescription;
    private static final String confirmMessage;
    private static final String confirmTitle;

    /**
     * Both the item name and the model are checked for null in the constructor, so the handler can
     * use them without checks.
     */
    private final String itemName;
    private final ClientModel owner;

    static {
        actionName = decodeString(decodeChars(""));
        actionDescription = decodeString(decodeChars(""));
        confirmMessage = decodeString(decodeChars(""));
        confirmTitle = decodeString(decodeChars(""));
    }

    public DeleteAction(EventContext context, String itemName, ClientModel owner) {
        super(context, actionName, actionDescription);
        Assert.notNull(itemName);
        this.itemName = itemName;
        Assert.notNull(owner);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        if (!confirm()) {
            // A declined confirmation leaves both the window and the model untouched.
            return;
        }
        try {
            // The window runs before the removal, so if run throws, the domain stays in the model.
            new DescriptorStringWindow(context, itemName).run();
            owner.removeDomain(itemName);
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
    }

    private boolean confirm() {
        // The item name goes to show as its argument, so the confirmation is about this specific
        // item.
        return new Confirmation(context, confirmMessage, confirmTitle).show(itemName);
    }

    // Prepares an obfuscated string constant for decoding.
    private static char[] decodeChars(String value) {
        char[] chars = value.toCharArray();
        // Only a one-character input is changed, by XOR with 11.
        if (chars.length == 1) {
            chars[0] ^= 11;
        }
        return chars;
    }

    // Decodes an XOR-obfuscated string constant.
    private static String decodeString(char[] chars) {
        // Position-based XOR with this class's keys, in place: index 5 gives 5 % 5 = 0 and key 56.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 56;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 19;
                    break;
                case 3:
                    key = 23;
                    break;
                default:
                    key = 11;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
