/*
 * Shows a domain's storage service as a tree item, with an editor tab and a two-button row. At
 * construction it takes the first DB-store or file-store service descriptor of the domain and
 * loads it into an editor selector, which is built from the domain's datastore descriptors. The
 * panel keeps a saved descriptor apart from the editor's live one: saving copies the editor's
 * value into the field, and loading pushes the field back into the editor. While it is bound to
 * the event context, it denies ServiceAccessEvent requests from other requesters for an equal
 * descriptor. destroy unbinds it before the superclass tears down.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DBStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DatastoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.FileStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.Component;
import java.awt.Font;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * <p>
 * Panel for editing services.
 * </p>
 */
public final class ServiceTabPanel extends IdentifiedTreeItem2 implements LogServiceProvider {

    private static final String titleKey = decodeString(decodeChars(""));
    private static final String descriptionKey = decodeString(decodeChars(""));
    private static final String iconPath = decodeString(decodeChars(""));
    /**
     * The icon is loaded once through the class loader when the class initializes, and every
     * instance shares it.
     */
    private static final Icon icon = new ImageIcon(ServiceTabPanel.class.getClassLoader().getResource(iconPath), "");

    /**
     * This is the saved descriptor. It is null when the domain has no DB-store or file-store
     * service.
     */
    private ServiceDescriptor serviceDescriptor;
    private final ServiceEditorSelector servicePanel;
    private final Action editAction;
    private final Action deleteAction;
    public static boolean enabled;

    /**
     * Entry 1 is passed to the ServiceEditorSelector. Entry 0 is the layout constraint used when
     * the button panel is added.
     */
    private static final String[] resourceKeys = {
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };

    public ServiceTabPanel(EventContext context, DomainDescriptor domainDescriptor) {
        super(context, domainDescriptor.getName());
        boolean flag = ServiceTabPanel.enabled;

        this.serviceDescriptor = findServiceDescriptor(domainDescriptor);

        // The choices offered by the selector come from the DatastoreServiceDescriptor descriptors
        // built for this domain's name.
        this.servicePanel = new ServiceEditorSelector(resourceKeys[1], new StringResource(this.context, titleKey).toString(),
                new StringResource(this.context, descriptionKey).toString(),
                new DescriptorBuilder(this.context, domainDescriptor.getName(), DatastoreServiceDescriptor.class).build().getDescriptors(), true);
        this.servicePanel.applyRecommendedBorder();
        // Each action is created once and shared by its button and its popup menu item. Because
        // Swing actions push their enabled state to every component that uses them, disabling one
        // action greys out both of its controls.
        this.editAction = new DeleteServiceAction(this.context, this);
        this.deleteAction = new PanelAction(this.context, this);

        // The tab title is servicePanel.toString(), which is also the text returned by toString
        // and getText.
        tabbedPane.addTab(this.servicePanel.toString(), this.servicePanel);

        JPanel buttonPanel = this.createButtonsPanel();
        this.add(buttonPanel, resourceKeys[0]);

        this.servicePanel.setServiceDescriptor(this.serviceDescriptor);

        // This binding must be paired with the unbind in destroy, or the context keeps dispatching
        // access events to a discarded panel.
        this.context.bind(ServiceAccessEvent.class, this);
        if (flag) {
            AbstractEvent.counter++;
        }
    }

    public ServiceDescriptor getServiceDescriptor() {
        return this.serviceDescriptor;
    }

    public ServiceDescriptor getSelectedServiceDescriptor() {
        // This returns null when the editor reports invalid input, so callers must handle null.
        return this.servicePanel.isCorrect() ? this.servicePanel.getServiceDescriptor() : null;
    }

    public void saveServiceDescriptor() {
        // The saved copy is replaced here. A later loadServiceDescriptor call restores the editor
        // to this value and discards any unsaved edits.
        this.serviceDescriptor = this.servicePanel.getServiceDescriptor();
    }

    public void loadServiceDescriptor() {
        this.servicePanel.setServiceDescriptor(this.serviceDescriptor);
    }

    public void onServiceAccessRequest(ServiceAccessEvent e) {
        // Access is denied only when all three conditions hold: a descriptor is saved, the
        // requester is another object, and the descriptors are equal. For example, if panels A and
        // B hold equal descriptors, a request from B is denied by A. B's own check passes, because
        // B is the requester.
        if ((this.serviceDescriptor != null && (this != e.getRequester()) && this.serviceDescriptor.equals(e.getServiceDescriptor()))) {
            e.setDenied(new PermissionException(""));
        }
    }

    public void showMenu(Component invoker, int x, int y) {
        final boolean localEnabled = ServiceTabPanel.enabled;
        JPopupMenu menu = new JPopupMenu();
        JMenuItem menuItem = new JMenuItem(this.editAction);
        // The two menu items use plain font weight (deriveFont(Font.PLAIN)) instead of the
        // inherited style.
        menuItem.setFont(menuItem.getFont().deriveFont(Font.PLAIN));
        menu.add(menuItem);
        menuItem = new JMenuItem(this.deleteAction);
        menuItem.setFont(menuItem.getFont().deriveFont(Font.PLAIN));
        menu.add(menuItem);
        menu.show(invoker, x, y);
        if (AbstractEvent.counter != 0) {
            ServiceTabPanel.enabled = !localEnabled;
        }
    }

    public String getText() {
        return this.toString();
    }

    public Icon getIcon() {
        return icon;
    }

    @Override
    public String toString() {
        return this.servicePanel.toString();
    }

    @Override
    public void destroy() {
        // Unbinding happens before super.destroy, so no access event reaches a panel that is being
        // torn down.
        this.context.unbind(ServiceAccessEvent.class, this);
        super.destroy();
    }

    private JPanel createButtonsPanel() {
        JButton editButton = new JButton(this.editAction);
        JButton deleteButton = new JButton(this.deleteAction);
        final JPanel panel = UITools.createButtonsPanel(new JButton[]{editButton, deleteButton}, 2);
        // A 12-pixel top gap separates the buttons from the content above.
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }

    private ServiceDescriptor findServiceDescriptor(DomainDescriptor descriptor) {
        // Only the first match is used, so when a domain has several matching services, the order
        // returned by findServiceDescriptors decides which one is chosen. An empty result gives
        // null.
        ServiceDescriptor[] descriptors = descriptor
                .findServiceDescriptors(new Class[]{DBStoreServiceDescriptor.class, FileStoreServiceDescriptor.class});
        return descriptors.length > 0 ? descriptors[0] : null;
    }

    /**
     * The mask is applied only when the input is exactly one character long. Longer inputs are
     * returned unchanged.
     */
    private static char[] decodeChars(final String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x24;
        }
        return chars;
    }

    // Decodes an obfuscated string with a repeating five-value XOR key.
    private static String decodeString(final char[] chars) {
        int end = chars.length;
        // The key cycles with index % 5; for example, index 3 gives key 29 and index 9 gives key
        // 36.
        for (int index = 0; end > index; ++index) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 61;
                    break;
                case 1:
                    key = 111;
                    break;
                case 2:
                    key = 23;
                    break;
                case 3:
                    key = 29;
                    break;
                default:
                    key = 36;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interning returns the pooled instance, so equal results share one String object.
        return new String(chars).intern();
    }
}
