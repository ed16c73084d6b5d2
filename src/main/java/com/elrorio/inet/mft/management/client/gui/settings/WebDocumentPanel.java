/*
 * Groups web server settings, profile selection with its image data, and document viewer settings
 * into one three-tab settings-tree entry that can be validated. The constructor builds the three
 * panels, adds their tabs in that order and then applies the WebConfiguration to the web panel.
 * Each getter reads back from the panel that owns that data. isCorrect combines the web panel's
 * check with the document viewer listener's check.
 */
package com.elrorio.inet.mft.management.client.gui.settings;

import com.elrorio.inet.mft.management.client.gui.AbstractTabbedPanel;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.subsystems.docviewer.DocumentViewerConfiguration;
import com.elrorio.inet.mft.subsystems.docviewer.gui.DocumentViewerPanel;
import com.elrorio.inet.mft.subsystems.docviewer.gui.DocumentViewerPresenter;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.gui.tools.Verifiable;

import javax.swing.Icon;
import javax.swing.ImageIcon;

final class WebDocumentPanel extends AbstractTabbedPanel implements Verifiable, TreeItem {

    private static final String[] strings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };
    private final WebConfigurationPanel webPanel;
    private final ProfileSelectionPanel propertiesPanel;
    private final DocumentViewerPanel documentViewer;

    public WebDocumentPanel(
            EventContext context,
            String[] algorithms,
            String[] protocols,
            WebConfiguration config,
            DocumentViewerConfiguration documentViewerConfiguration,
            TaggedProperties[] properties,
            byte[] imageData
    ) {
        super(context);
        // The algorithm and protocol arrays go only to the web panel, and the profiles and image
        // data go only to the profile panel.
        webPanel = new WebConfigurationPanel(context, algorithms, protocols);
        propertiesPanel = new ProfileSelectionPanel(this.context, properties, imageData);
        // The viewer panel is built on a presenter seeded with the given viewer configuration, and
        // later reads and checks go through the panel's listener.
        documentViewer = new DocumentViewerPanel(new DocumentViewerPresenter(documentViewerConfiguration));
        addTabs();
        // Applied after addTabs, once the web panel is already in its tab.
        webPanel.setConfiguration(config);
    }

    public WebConfiguration getWebConfiguration() {
        return webPanel.getConfiguration();
    }

    public TaggedProperties[] getTaggedProperties() {
        return propertiesPanel.getProfiles();
    }

    public byte[] getBytes() {
        // The image data comes from the profile panel, the same panel that returns the profiles.
        return propertiesPanel.getImageData();
    }

    public DocumentViewerConfiguration getDocumentViewerConfiguration() {
        // Changes are applied before the configuration is read, and both calls go to the same
        // listener in that order.
        documentViewer.getListener().applyChanges();
        return documentViewer.getListener().getConfiguration();
    }

    public String getText() {
        return toString();
    }

    /**
     * Built once when the class loads, from a resource path resolved relative to this class's
     * package.
     */
    private static final Icon icon = new ImageIcon(WebDocumentPanel.class.getResource(xorDecode(toXorChars(""))), "");

    public Icon getIcon() {
        return icon;
    }

    public String getDescription() {
        return new StringResource(context, strings[1]).toString();
    }

    public String toString() {
        return new StringResource(context, strings[0]).toString();
    }

    public boolean isCorrect() {
        // && short-circuits, so when the web panel's check fails the viewer's check is not run.
        return webPanel.isCorrect() && documentViewer.getListener().isCorrect();
    }

    private void addTabs() {
        // The tabs are added in the order web, profiles, viewer, which fixes their order in the
        // tabbed pane.
        tabbedPane.addTab(webPanel.toString(), webPanel);
        tabbedPane.addTab(propertiesPanel.toString(), propertiesPanel);
        tabbedPane.addTab(documentViewer.toString(), documentViewer);
    }

    /**
     * A single-character input is XORed with 0x7c here and then with 47 at position 0, so 0x7c ^
     * 47 = 0x53 overall.
     */
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x7c);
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
     * Positions 4, 9, 14 and so on take the default key 124.
     */
    private static int getXorKey(int i) {
        switch (i % 5) {
            case 0:
                return 47;
            case 1:
                return 70;
            case 2:
                return 8;
            case 3:
                return 120;
            default:
                return 124;
        }
    }
}
