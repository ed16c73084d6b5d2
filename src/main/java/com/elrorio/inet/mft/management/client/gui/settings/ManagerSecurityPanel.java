/*
 * Combines manager settings and security-service settings into one two-tab settings-tree entry
 * that can be checked before saving. The constructor builds the security panel from its
 * configuration, adds both tabs with the manager tab first, and only then loads the
 * ManagerConfiguration into the manager panel. The two getters build configuration objects from
 * each panel's current state. isCorrect reflects only the manager panel's check.
 */
package com.elrorio.inet.mft.management.client.gui.settings;

import com.elrorio.inet.mft.management.client.gui.AbstractTabbedPanel;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.SecurityServiceConfiguration;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.gui.tools.Verifiable;

import javax.swing.Icon;
import javax.swing.ImageIcon;

class ManagerSecurityPanel extends AbstractTabbedPanel implements Verifiable, TreeItem {

    private static final String[] strings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };
    /**
     * This runs after super(context), so it uses the inherited context.
     */
    private final ManagerConfigPanel managerPanel = new ManagerConfigPanel(context);
    private final SecurityPanel securityPanel;

    public ManagerSecurityPanel(
            EventContext context,
            ManagerConfiguration settings,
            SecurityServiceConfiguration security
    ) {
        super(context);
        // Built in the constructor rather than as a field because it needs the security argument,
        // and it must exist before addTabs adds it as the second tab.
        securityPanel = new SecurityPanel(this.context, security);
        addTabs();
        // Loaded after the tabs are added.
        managerPanel.loadConfiguration(settings);
    }

    public ManagerConfiguration getManagerConfiguration() {
        return managerPanel.buildConfiguration();
    }

    public SecurityServiceConfiguration getSecurityServiceConfiguration() {
        return securityPanel.getConfiguration();
    }

    /**
     * The security tab is not consulted, so its contents never make this false.
     */
    public boolean isCorrect() {
        return managerPanel.isCorrect();
    }

    public String getText() {
        return toString();
    }

    /**
     * The resource is resolved relative to ServiceConfigurationTree's package, not this class's.
     */
    private static final Icon icon = new ImageIcon(ServiceConfigurationTree.class.getResource(xorDecode(toXorChars(""))), "");

    public Icon getIcon() {
        return icon;
    }

    /**
     * The description uses strings[1] and the label uses strings[0], the reverse of the order in
     * ManagerPanel.
     */
    public String getDescription() {
        return new StringResource(context, strings[1]).toString();
    }

    public String toString() {
        return new StringResource(context, strings[0]).toString();
    }

    private void addTabs() {
        tabbedPane.addTab(managerPanel.toString(), managerPanel);
        tabbedPane.addTab(securityPanel.toString(), securityPanel);
    }

    /**
     * A single-character input is XORed with 6 here and then with 40 at position 0, which is 6 ^
     * 40 = 46 overall.
     */
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 6);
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
     * Positions 4, 9, 14 and so on fall to the default key 6.
     */
    private static int getXorKey(int i) {
        switch (i % 5) {
            case 0:
                return 40;
            case 1:
                return 127;
            case 2:
                return 38;
            case 3:
                return 86;
            default:
                return 6;
        }
    }
}
