/*
 * Provides an action bound to Ctrl+A that first runs a HelpLauncher on the calling thread and then
 * invokes ServerSettingsAction for the stored client model. If either step throws anything, the
 * failure is reported as an ErrorEvent on the action's context instead of propagating.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientModel;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

final class OpenAction extends ContextAction {

    private static final String actionName = decodeString(decodeChars(""));
    private static final String actionDescription = decodeString(decodeChars(""));

    /**
     * The model passed to each ServerSettingsAction this action creates.
     */
    private final ClientModel client;

    public OpenAction(EventContext context, ClientModel client) {
        super(context, actionName, actionDescription);
        setAccelerator(KeyEvent.VK_A, InputEvent.CTRL_MASK);
        Assert.notNull(client);
        this.client = client;
    }

    public void actionPerformed(ActionEvent event) {
        try {
            // HelpLauncher.run is called directly, not on a new thread, so an exception from it
            // skips the settings action.
            new HelpLauncher(context).run();
            new ServerSettingsAction(context, client).actionPerformed(null);
        } catch (Throwable exception) {
            new ErrorEvent(context, exception, true).fire();
        }
    }

    // Decodes an obfuscated string constant.
    private static char[] decodeChars(String value) {
        // Only a one-character input gets this extra XOR.
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0xd;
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
                    key = 72;
                    break;
                case 1:
                    key = 78;
                    break;
                case 2:
                    key = 103;
                    break;
                case 3:
                    key = 61;
                    break;
                default:
                    key = 13;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
