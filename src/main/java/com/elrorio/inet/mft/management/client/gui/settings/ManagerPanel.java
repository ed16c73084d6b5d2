/*
 * Shows the client's own settings as one settings-tree entry: a tabbed panel holding a single
 * ThemeLocalePanel tab, with its label and description read from string resources and a bundled
 * icon. The constructor adds the tab and then hands the ClientSettings to the inner panel.
 * getClient reads the settings back from that same panel, so edits made in the tab are what it
 * returns.
 */
package com.elrorio.inet.mft.management.client.gui.settings;

import com.elrorio.inet.mft.management.client.ClientSettings;
import com.elrorio.inet.mft.management.client.gui.AbstractTabbedPanel;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TreeItem;

import javax.swing.Icon;
import javax.swing.ImageIcon;

final class ManagerPanel extends AbstractTabbedPanel implements TreeItem {

    private static final String[] strings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };
    /**
     * Field initializers run after super(context) returns, so the inherited context is already set
     * when the inner panel is built here.
     */
    private final ThemeLocalePanel clientPanel = new ThemeLocalePanel(context);

    public ManagerPanel(EventContext context, ClientSettings client) {
        super(context);
        addTabs();
        // The settings are handed over only after the tab is added.
        clientPanel.setSettings(client);
    }

    public ClientSettings getClient() {
        return clientPanel.getSettings();
    }

    public String getText() {
        return toString();
    }

    /**
     * Built once when the class loads, and the resource path is resolved relative to this class's
     * package.
     */
    private static final Icon icon = new ImageIcon(ManagerPanel.class.getResource(xorDecode(toXorChars(""))), "");

    public Icon getIcon() {
        return icon;
    }

    public String getDescription() {
        return new StringResource(context, strings[0]).toString();
    }

    public String toString() {
        return new StringResource(context, strings[1]).toString();
    }

    private void addTabs() {
        tabbedPane.addTab(clientPanel.toString(), clientPanel);
    }

    /**
     * Only a one-character input gets this extra XOR with 0x42, and xorDecode then XORs position 0
     * again with 40, so such a character is flipped by 0x42 ^ 40 = 0x6A in total. Longer inputs
     * pass through unchanged.
     */
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x42);
        }
        return chars;
    }

    // XOR-decodes the characters in place with a five-position key.
    private static String xorDecode(final char[] chars) {
        final int length = chars.length;
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (chars[i] ^ getXorKey(i));
        }
        return new String(chars).intern();
    }

    /**
     * The key cycles with the position modulo 5; for example, position 7 gives 7 % 5 = 2 and so
     * key 113.
     */
    private static int getXorKey(int i) {
        switch (i % 5) {
            case 0:
                return 40;
            case 1:
                return 79;
            case 2:
                return 113;
            case 3:
                return 38;
            default:
                return 66;
        }
    }
}
