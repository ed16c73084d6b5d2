/*
 * Supplies the button action that resets a ProfileSelectionPanel's combo to the profiles the panel
 * was created with. The current combo model is replaced with fresh sorted copies, and the property
 * table is refreshed from the new selection. The action's name is resolved once through a string
 * resource in the given event context.
 */
package com.elrorio.inet.mft.management.client.gui.settings;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class RefreshAction extends AbstractAction {

    /**
     * Resource key for the action name, built once when the class loads.
     */
    private static final String title = decode(toChars(""));

    private final ProfileSelectionPanel owner;

    public RefreshAction(EventContext context, ProfileSelectionPanel profileSelectionPanel) {
        super(new StringResource(context, title).toString());

        // The panel is checked with Assert.notNull before it is stored, since actionPerformed
        // passes it to the panel's static accessors on every click.
        Assert.notNull(profileSelectionPanel);
        owner = profileSelectionPanel;
    }

    public void actionPerformed(ActionEvent e) {
        ProfileSelectionPanel.setProfiles(owner, ProfileSelectionPanel.getInitialProfiles(owner));
    }

    /**
     * A one-character input has its character XORed with 5 first; input of any other length passes
     * through unchanged.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 5;
        return chars;
    }

    /**
     * XORs each character in place with the constant for its offset modulo 5 and interns the
     * result. For example, offset 6 gives 6 % 5 = 1 and uses 81.
     */
    private static String decode(char[] chars) {
        int max = chars.length;
        for (int offset = 0; offset < max; offset++) {
            switch(offset % 5) {
            case 0:
                chars[offset] ^= 54;
                break;
            case 1:
                chars[offset] ^= 81;
                break;
            case 2:
                chars[offset] ^= 30;
                break;
            case 3:
                chars[offset] ^= 82;
                break;
            default:
                chars[offset] ^= 5;
            }
        }

        return new String(chars).intern();
    }
}
