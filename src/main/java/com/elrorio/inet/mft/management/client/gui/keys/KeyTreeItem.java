/*
 * Provides a tab panel that also serves as a tree node, showing one localized label, a shared icon
 * and a per-instance id. The constructor passes the name to TabPanel, adds a label whose text is
 * looked up from labelKey, and calls finish. The tree text is whatever toString returns.
 */
package com.elrorio.inet.mft.management.client.gui.keys;

import com.elrorio.inet.mft.management.client.gui.TabPanel;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GetIdRequest;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TreeItem;

import javax.swing.Icon;
import javax.swing.ImageIcon;

final class KeyTreeItem extends TabPanel implements TreeItem, Identifiable {

    private static final Icon icon;

    /**
     * Requested in a field initializer, which runs after TabPanel's constructor, so context is
     * available; each instance gets its own id.
     */
    private final String id = new GetIdRequest(context).fire().getId().toString();


    public KeyTreeItem(EventContext context, String name, String labelKey) {
        super(context, name);
        // The first argument is the decoded constant; the displayed text is the resource looked up
        // for labelKey.
        addLabel(encodedStrings, new StringResource(this.context, labelKey).toString());
        finish();
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    // START OBFUSCATOR
    private static final int[] xorKeys = new int[] {0x71, 6, 0x3a, 0x37, 0x7e};

    private static final String encodedStrings = xorDecode(toXorChars(""));

    static {
        // Loaded once at class load from a class-relative resource, with an empty description.
        icon = new ImageIcon(KeyTreeItem.class.getResource(xorDecode(toXorChars(""))), "");
    }

    /**
     * A single-character value gets an extra XOR with a fixed constant before xorDecode runs.
     */
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x7e);
        }
        return chars;
    }

    /**
     * XORs each character in place with the cycled key table and returns the interned string.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, xorBytesLength = chars.length; i < xorBytesLength; i++) {
            chars[i] ^= xorKeys[i % xorKeys.length];
        }
        return new String(chars).intern();
    }

    // END OBFUSCATOR

}
