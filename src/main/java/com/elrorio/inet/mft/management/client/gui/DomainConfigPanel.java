/*
 * Tree item panel that edits one domain: a table of its FTP, SFTP, HTTP and WebDAV service
 * descriptors plus one configuration tab per protocol, all built from the domain descriptor in the
 * constructor. The field serviceDescriptors holds the last applied list, while serviceTableModel
 * holds the live edits. applyChanges copies the model into the field and tells each protocol panel
 * to commit; revertChanges pushes the field back into the model and makes each panel reload. While
 * the panel is alive it is bound to the event context for KeyAliasPrompt and ServiceAccessEvent,
 * and destroy unbinds both before the base teardown.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.inet.mft.subsystems.transport.http.gui.HttpConfigurationPanel;
import com.elrorio.inet.mft.subsystems.transport.http.gui.HttpConfigurationPresenter;
import com.elrorio.inet.mft.subsystems.transport.http.gui.LocaleDialog;
import com.elrorio.inet.mft.subsystems.transport.http.gui.LogoFileSelectionDialog;
import com.elrorio.inet.mft.subsystems.transport.http.gui.VisualLocalePresenter;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui.ElementDialog;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui.FormDialog;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui.FormsDialog;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui.VisualElementPresenter;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui.VisualFormPresenter;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui.VisualFormsPresenter;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.gui.filechooser.VisualFileSelector;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public final class DomainConfigPanel extends IdentifiedTreeItem2 implements Applicable, LogServiceProvider {
    private static final String iconPath=xorDecode(toXorChars(""));
    /**
     * Shared by every instance; getIcon returns this single object.
     */
    private static final Icon icon=new ImageIcon(DomainConfigPanel.class.getResource(iconPath), "");
    /**
     * Snapshot of the applied service list. revertChanges restores the table from it, so it should
     * change only in the constructor and in applyChanges.
     */
    private ServiceDescriptor[] serviceDescriptors;
    private final FtpConfigurationPanel ftpConfigPanel;
    private final SftpConfigurationPanel sftpConfigPanel;
    private final HttpConfigurationPanel httpConfigPanel;
    private final WebDavPanel webDavConfigPanel;
    private final ServiceTableModel serviceTableModel;
    private final JTable serviceTable;
    private final Action exportAction;
    private final Action importAction;
    private final Action addAction;
    private final Action editAction;
    private final Action removeAction;
    /**
     * Index 0 is the layout constraint for both button rows, 1 the constraint for the table's
     * scroll pane, 2 the panel's text and services tab title, and 3 the denial message for service
     * access requests.
     */
    private static final String[] decodedStrings = {xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

    public DomainConfigPanel(EventContext context, DomainDescriptor domainDescriptor) throws Throwable {
        super(context, domainDescriptor.getName());
        // The table starts with only the domain's descriptors of these four classes.
        serviceDescriptors=domainDescriptor.findServiceDescriptors(new Class[] {
                FtpServiceDescriptor.class,
                SftpServiceDescriptor.class,
                HttpServiceDescriptor.class,
                WebDavServiceDescriptor.class,
        });
        // The same configuration array is passed to all four protocol panels.
        Configuration[] configurations=domainDescriptor.getConfigurations();
        ftpConfigPanel=new FtpConfigurationPanel(this.context, configurations);
        sftpConfigPanel=new SftpConfigurationPanel(this.context, configurations);
        // The HTTP panel is built on a chain of presenters: a logo file selector, a locale
        // presenter, and a forms presenter that nests form and element presenters. The domain name
        // is passed to the form presenter.
        httpConfigPanel=new HttpConfigurationPanel(new HttpConfigurationPresenter(new VisualFileSelector(new LogoFileSelectionDialog(null)), new VisualLocalePresenter(new LocaleDialog()), new VisualFormsPresenter(new FormsDialog(), new VisualFormPresenter(new FormDialog(), new VisualElementPresenter(new ElementDialog()), this.context, this.name)), context, configurations));
        webDavConfigPanel=new WebDavPanel(this.context, configurations);
        serviceTableModel=new ServiceTableModel(this.context, serviceDescriptors);
        serviceTable=new JTable(serviceTableModel);
        addAction=new AddServiceAction(this.context, serviceTable);
        editAction=new EditServiceAction(this.context, serviceTable);
        // Edit and remove start disabled because the fresh table has no selection. The selection
        // listener added in initTable receives this panel, and the static getters at the end of
        // the class expose these actions within the package.
        editAction.setEnabled(false);
        removeAction=new DeleteServiceAction2(this.context, serviceTable);
        removeAction.setEnabled(false);
        // Both of these actions receive this panel; they appear as buttons below the tabs and as
        // items in showMenu's popup.
        exportAction=new ApplyConfigurationAction(this.context, this);
        importAction=new ServiceControlAction(this.context, this);
        // These read the fields assigned above, so they run only after all of those fields are
        // set.
        initTable();
        initTabs();
        // From here on, the context routes KeyAliasPrompt and ServiceAccessEvent to this panel;
        // destroy undoes both bindings.
        this.context.bind(KeyAliasPrompt.class, this);
        this.context.bind(ServiceAccessEvent.class, this);
    }

    /**
     * Marks the prompt as used by this domain's name when any listed service uses its alias,
     * stopping at the first match. If no service matches, the prompt is left as it was. The check
     * reads the live table, so unapplied additions count.
     */
    public void handle(KeyAliasPrompt keyAliasPrompt) {
        for (ServiceInfo serviceInfo: serviceTableModel.getServiceInfos()) {
            if (serviceInfo.usesAlias(keyAliasPrompt.getAlias())) {
                keyAliasPrompt.setUsedBy(getName());
                return;
            }
        }
    }

    /**
     * Denies FTP and SFTP requests whose host and port the table model reports as already used.
     * For example, a new FTP service on a host and port already listed gets a PermissionException
     * carrying decodedStrings[3]. HTTP requests are denied only when they come from this panel's
     * own table and the model reports the service as used. Any other descriptor type passes
     * untouched.
     */
    public void onServiceAccessRequest(ServiceAccessEvent event) {
        ServiceDescriptor service=event.getServiceDescriptor();
        if (service instanceof FtpServiceDescriptor && serviceTableModel.isAddressUsed(((FtpServiceDescriptor) service).getHost(), ((FtpServiceDescriptor) service).getPort())) {
            event.setDenied(new PermissionException(decodedStrings[3]));
            return;
        }
        if (service instanceof SftpServiceDescriptor && serviceTableModel.isAddressUsed(((SftpServiceDescriptor) service).getHost(), ((SftpServiceDescriptor) service).getPort())) {
            event.setDenied(new PermissionException(decodedStrings[3]));
            return;
        }
        if (service instanceof HttpServiceDescriptor && serviceTable==event.getRequester() && serviceTableModel.isServiceUsed(service)) {
            event.setDenied(new PermissionException(decodedStrings[3]));
        }
    }

    /**
     * Returns the live table contents, which may include edits not yet applied, unlike the
     * serviceDescriptors field.
     */
    public ServiceDescriptor[] getServiceDescriptors() {
        return serviceTableModel.getServiceDescriptors();
    }

    /**
     * Builds a fresh array in the fixed order FTP, SFTP, HTTP, WebDAV from the panels' current
     * fields. HTTP goes through its presenter listener rather than the panel itself.
     */
    public Configuration[] getConfigurations() {
        return new Configuration[] {
                ftpConfigPanel.buildConfiguration(),
                sftpConfigPanel.buildConfiguration(),
                httpConfigPanel.getListener().getConfiguration(),
                webDavConfigPanel.buildConfiguration(),
        };
    }

    /**
     * The snapshot is taken first so that a later revert returns to this state; then each protocol
     * panel commits its own fields.
     */
    public void applyChanges() {
        serviceDescriptors=serviceTableModel.getServiceDescriptors();
        ftpConfigPanel.refresh();
        sftpConfigPanel.saveConfiguration();
        httpConfigPanel.getListener().applyChanges();
        webDavConfigPanel.updateConfiguration();
    }

    /**
     * Inverse of applyChanges: restores the table from the last snapshot and makes each panel
     * reload, dropping any unapplied edits.
     */
    public void revertChanges() {
        serviceTableModel.setServiceDescriptors(serviceDescriptors);
        ftpConfigPanel.populateFields();
        sftpConfigPanel.loadConfiguration();
        httpConfigPanel.getListener().discardChanges();
        webDavConfigPanel.refresh();
    }

    /**
     * Only the FTP and SFTP panels are checked. Because && short-circuits, SFTP validation is
     * skipped when FTP already fails.
     */
    public boolean isConfigurationValid() {
        return ftpConfigPanel.validateFields() && sftpConfigPanel.verifyInput();
    }

    /**
     * A new popup is built on each call. Its items wrap the same action objects as the buttons, so
     * their enabled state and labels match; the plain font overrides the menu item default.
     */
    public void showMenu(Component component, int x, int y) {
        JPopupMenu menu=new JPopupMenu();
        JMenuItem exportItem=new JMenuItem(exportAction);
        exportItem.setFont(exportItem.getFont().deriveFont(Font.PLAIN));
        menu.add(exportItem);
        JMenuItem importItem=new JMenuItem(importAction);
        importItem.setFont(importItem.getFont().deriveFont(Font.PLAIN));
        menu.add(importItem);
        menu.show(component, x, y);
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    @Override
    public void destroy() {
        context.unbind(KeyAliasPrompt.class, this);
        context.unbind(ServiceAccessEvent.class, this);
        super.destroy();
    }

    /**
     * Returns the fixed text in decodedStrings[2], not the domain name; getText and the services
     * tab title both use it.
     */
    @Override
    public String toString() {
        return decodedStrings[2];
    }

    /**
     * Single selection is used because edit and remove act on one row. Columns 0 and 1 get small
     * minimum and preferred widths, so the model must provide at least two columns or getColumn
     * throws.
     */
    private void initTable() {
        serviceTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        serviceTable.setIntercellSpacing(new Dimension(0, 0));
        serviceTable.getTableHeader().setReorderingAllowed(false);
        serviceTable.getColumnModel().getColumn(0).setMinWidth(10);
        serviceTable.getColumnModel().getColumn(0).setPreferredWidth(10);
        serviceTable.getColumnModel().getColumn(1).setMinWidth(50);
        serviceTable.getColumnModel().getColumn(1).setPreferredWidth(50);
        serviceTable.getSelectionModel().addListSelectionListener(new ButtonStateListener2(this));
    }

    /**
     * The services tab comes first, and each protocol tab is titled by its own panel. The button
     * row for the two menu actions is then added to this container with decodedStrings[0] as its
     * constraint.
     */
    private void initTabs() {
        tabbedPane.addTab(this.toString(), createServicesTab());
        tabbedPane.addTab(ftpConfigPanel.toString(), ftpConfigPanel);
        tabbedPane.addTab(sftpConfigPanel.toString(), sftpConfigPanel);
        tabbedPane.addTab(httpConfigPanel.getName(), httpConfigPanel.asJComponent());
        tabbedPane.addTab(webDavConfigPanel.toString(), webDavConfigPanel);
        add(createMenuButtonsPanel(), decodedStrings[0]);
    }

    /**
     * Places the table in a scroll pane, with the add, edit and remove buttons under constraint
     * decodedStrings[0], the same constraint used for the outer button row.
     */
    private JComponent createServicesTab() {
        JPanel panel=new JPanel(new BorderLayout());
        panel.add(new JScrollPane(serviceTable), decodedStrings[1]);
        panel.add(createTableButtonsPanel(), decodedStrings[0]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private JPanel createTableButtonsPanel() {
        JButton addButton=new JButton(addAction);
        JButton editButton=new JButton(editAction);
        JButton removeButton=new JButton(removeAction);
        JPanel buttonsPanel=UITools.createButtonsPanel(new JButton[] {addButton, editButton, removeButton}, 2);
        // The 12-pixel empty top border separates the buttons from the table above.
        buttonsPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return buttonsPanel;
    }

    private JPanel createMenuButtonsPanel() {
        JButton exportButton=new JButton(exportAction);
        JButton importButton=new JButton(importAction);
        JPanel buttonsPanel=UITools.createButtonsPanel(new JButton[] {exportButton, importButton}, 2);
        buttonsPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return buttonsPanel;
    }

    /**
     * These package-level accessors give other classes in the package access to the private table
     * and actions.
     */
    static JTable getTable(DomainConfigPanel configPanel) {
        return configPanel.serviceTable;
    }
    static Action getEditAction(DomainConfigPanel configPanel) {
        return configPanel.editAction;
    }
    static Action getRemoveAction(DomainConfigPanel configPanel) {
        return configPanel.removeAction;
    }
    // decoding of the obfuscated string constants
    private static char[] toXorChars(String str) { char[] ch = str.toCharArray(); if (ch.length == 1) { ch[0] = (char) (ch[0] ^ 0x67); } return ch; }
    /**
     * Each char is XORed with the five-entry key, repeated by position. The result is interned so
     * equal constants share one instance; toXorChars first XORs a single-char input with a fixed
     * value.
     */
    private static String xorDecode(char[] ch) { char[] key = {23, 46, 63, 17, 103}; for (int i = 0, il = ch.length; i < il; i++) { ch[i] = (char) (ch[i] ^ key[i % key.length]); } return new String(ch).intern(); }

}
