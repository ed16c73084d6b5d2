package com.elrorio.inet.mft.management.client.gui.keys;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;

import java.awt.event.ActionEvent;

import javax.swing.JPanel;

/**
 * <p>{@link ContextAction Action} used to remove keys.</p>
 */
public class RemoveKeyAction extends ContextAction {
    private static final String[] strings = {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };

    private final KeystorePanel keyManager;


    /**
     * Creates a new <tt>RemoveKeyAction</tt> associated with the given parent component for dialogs and a keyManager for
     * views
     *
     * @param keyManager for views
     */
    public RemoveKeyAction(EventContext context, KeystorePanel keyManager) {
        super(context, strings[2], strings[3]);
        Assert.notNull(keyManager);
        this.keyManager = keyManager;
    }

    /**
     * Invoked when this <tt>Action</tt> is triggered by the user.  Shows a confirmation dialog containing the current
     * entry to be removed and removes the entry if and only if the used selects confirms.
     *
     * @param e the associated <tt>ActionEvent</tt>.
     */
    public void actionPerformed(ActionEvent e) {
        JPanel panel = keyManager.getSelectedPanel();
        String name = getSelectedName(panel);
        if (name == null) {
            return;
        }
        if (confirmRemoval(name)) {
            keyManager.removeKey(panel);
        }
    }

    private String getSelectedName(JPanel panel) {
        if (panel instanceof PublicKeyDetailsPanel) {
            PublicKeyDetailsPanel detailsPanel = (PublicKeyDetailsPanel) panel;
            return detailsPanel.getKeyName();
        } else if (panel instanceof SecretKeyNode) {
            SecretKeyNode node = (SecretKeyNode) panel;
            return node.getKeyName();
        }
        return null;
    }


    private boolean confirmRemoval(String selected) {
        final Confirmation confirmation = new Confirmation(context, strings[0], strings[1]);
        return confirmation.show(selected);
    }


    private static char[] decodeChars(String encrypted) {
        char[] chars = encrypted.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x44;
        }
        return chars;
    }


    private static String decodeString(char[] encrypted) {
        for (int i = 0, len = encrypted.length; i < len; i++) {
            encrypted[i] ^= new int[]{19, 26, 43, 17, 68}[i % 5];
        }
        return new String(encrypted).intern();
    }
}
