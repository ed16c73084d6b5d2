/*
 * Builds a tree-navigation pane whose root lists eight configuration pages for a server and its
 * connection. Each page is seeded from the ServerSettings or ConnectionConfiguration passed to the
 * constructor. After creating every page, the constructor calls populateTree, which adds a label
 * per page to the root and finishes it, and then addNodes, which attaches each page component.
 * isCorrect checks five of the pages. The two getters write the pages' current values back into
 * the same settings objects the pages were created from and return those objects.
 */
package com.elrorio.inet.mft.management.client.gui.settings;

import com.elrorio.inet.mft.management.client.gui.ConnectionConfiguration;
import com.elrorio.inet.mft.management.client.gui.KeystoreManager;
import com.elrorio.inet.mft.subsystems.searching.gui.SearchingServiceConfigurationPanel;
import com.elrorio.inet.mft.subsystems.searching.gui.VisualIndexingStarter;
import com.elrorio.inet.mft.subsystems.searching.gui.VisualSearchingServiceConfigurationPresenter;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.background.swing.ProgressBarDialog;
import com.elrorio.util.gui.containers.TreeNavigationPane;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.Verifiable;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Service configuration tree.
 */
public final class ServiceConfigurationTree extends TreeNavigationPane implements Verifiable {
    public static int loopGuard;

    /**
     * Icon for the general page, loaded once from a class-path resource relative to this class.
     */
    private static final Icon icon = new ImageIcon(ServiceConfigurationTree.class.getResource(decode(toChars(""))), "");

    /**
     * Settings object read by the constructor and updated in place by getServiceConfiguration.
     */
    private final ServerSettings serviceConfiguration;

    /**
     * Connection settings read by the constructor and updated in place by
     * getConnectionConfiguration.
     */
    private final ConnectionConfiguration connectionConfiguration;

    private final ManagerTreeItem generalPanel;
    private final ManagerSecurityPanel sourcePanel;
    private final WebDocumentPanel aliasPanel;
    private final ListTreeItem optionsPanel;
    private final EmailServiceTreeItem logPanel;
    private final FailoverServiceTreeItem securityPanel;
    private final SearchingServiceConfigurationPanel searchingPanel;
    private final ManagerPanel mailPanel;

    /**
     * Title and description keys for the general page.
     */
    private static final String[] strings = new String[] {
        decode(toChars(""))
        , decode(toChars(""))
    };



    /**
     * All pages must exist before populateTree and addNodes read them. The web page's key aliases
     * come from loading the keystore, and any exception thrown there or in a page constructor
     * leaves this constructor, which declares Throwable.
     */
    public ServiceConfigurationTree(EventContext context, ServerSettings serviceConfiguration, ConnectionConfiguration connectionConfiguration) throws Throwable {
        super(new BasicTreeItem(context));
        this.serviceConfiguration = serviceConfiguration;
        this.connectionConfiguration = connectionConfiguration;

        generalPanel = new ManagerTreeItem(context, icon, new StringResource(context, strings[0]).toString(), new StringResource(context, strings[1]).toString(), true, connectionConfiguration.getManagerConfiguration(), connectionConfiguration.isServiceEnabled());

        sourcePanel = new ManagerSecurityPanel(
            context, 
            serviceConfiguration.getManagerConfiguration(), 
            serviceConfiguration.getSecurityServiceConfiguration());

        aliasPanel = new WebDocumentPanel(context, 
            KeystoreManager.load(context).getKeyPairMap().getAliases(), serviceConfiguration.getWebOptions(), serviceConfiguration.getWebConfiguration(), serviceConfiguration.getDocumentViewerConfiguration(), serviceConfiguration.getTaggedProperties(), serviceConfiguration.getImageData());
        optionsPanel = new ListTreeItem(context, serviceConfiguration.getListItems());
            
        logPanel = new EmailServiceTreeItem(context, serviceConfiguration.getEmailConfiguration(), serviceConfiguration.getEmailProperties());
        securityPanel = new FailoverServiceTreeItem(context, serviceConfiguration.getFailoverConfiguration());
        // The search page is driven by a presenter whose indexing starter reports progress in a
        // dialog owned by this pane.
        searchingPanel = new SearchingServiceConfigurationPanel(new VisualSearchingServiceConfigurationPresenter(new VisualIndexingStarter(new ProgressBarDialog(ServiceConfigurationTree.this), context)), serviceConfiguration.getSearchingConfiguration());
        mailPanel = new ManagerPanel(context, connectionConfiguration.getClient());
        populateTree();
        addNodes();
    }

    /**
     * All five checks must pass, and evaluation stops at the first failing page. The search, list
     * and client pages are not checked.
     */
    public boolean isCorrect() {
        return generalPanel.isCorrect()
            && sourcePanel.isCorrect()
            && aliasPanel.isCorrect()
            && logPanel.isInputValid()
            && securityPanel.isSubstitutionValid();
    }

    /**
     * Copies each page's current values into the settings object and returns that same instance,
     * so callers and this pane share it. The general and client pages are written by
     * getConnectionConfiguration instead.
     */
    public ServerSettings getServiceConfiguration() {
        serviceConfiguration.setManagerConfiguration(sourcePanel.getManagerConfiguration());
        serviceConfiguration.setSecurityServiceConfiguration(sourcePanel.getSecurityServiceConfiguration());
        serviceConfiguration.setWebConfiguration(aliasPanel.getWebConfiguration());
        serviceConfiguration.setDocumentViewerConfiguration(aliasPanel.getDocumentViewerConfiguration());
        serviceConfiguration.setTaggedProperties(aliasPanel.getTaggedProperties());
        serviceConfiguration.setImageData(aliasPanel.getBytes());

        serviceConfiguration.setListItems(optionsPanel.getItems());
        serviceConfiguration.setEmailConfiguration(logPanel.getConfiguration());
        serviceConfiguration.setEmailProperties(logPanel.getProperties());
        serviceConfiguration.setFailoverConfiguration(securityPanel.getConfiguration());
        serviceConfiguration.setSearchingConfiguration(searchingPanel.getConfiguration());

        return serviceConfiguration;
    }

    /**
     * Writes the general page's configuration and enabled flag, and the client from the last page,
     * back into the connection object and returns it.
     */
    public ConnectionConfiguration getConnectionConfiguration() {
        connectionConfiguration.setManagerConfiguration(generalPanel.getConfiguration());
        connectionConfiguration.setServiceEnabled(generalPanel.isOptionChecked());
        connectionConfiguration.setClient(mailPanel.getClient());
        
        return connectionConfiguration;
    }

    /**
     * Adds one label per page to the root, titled by toString (or getName for the search page),
     * and then finishes the root.
     */
    private void populateTree() {
        BasicTreeItem rootPath = (BasicTreeItem) getRoot();
        rootPath.addLabel(generalPanel.toString(), generalPanel.getDescription());
        rootPath.addLabel(sourcePanel.toString(), sourcePanel.getDescription());
        rootPath.addLabel(aliasPanel.toString(), aliasPanel.getDescription());
        rootPath.addLabel(logPanel.toString(), logPanel.getTitle());
        rootPath.addLabel(securityPanel.toString(), securityPanel.getTitle());
        rootPath.addLabel(optionsPanel.toString(), optionsPanel.getTitle());
        rootPath.addLabel(searchingPanel.getName(), searchingPanel.getDescription());
        rootPath.addLabel(mailPanel.toString(), mailPanel.getDescription());

        rootPath.finish();
    }

    /**
     * Attaches each page as a node under the root; the search page is added through its
     * asJComponent view.
     */
    protected void addNodes() {
        BasicTreeItem rootPath = (BasicTreeItem) getRoot();

        addNode(rootPath, generalPanel);
        addNode(rootPath, sourcePanel);
        addNode(rootPath, aliasPanel);
        addNode(rootPath, logPanel);
        addNode(rootPath, securityPanel);
        addNode(rootPath, searchingPanel.asJComponent());
        addNode(rootPath, optionsPanel);
        addNode(rootPath, mailPanel);
    }

    /**
     * A one-character input has its character XORed with 47 first; input of any other length
     * passes through unchanged.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 47;
        return chars;
    }

    /**
     * XORs each character in place with the constant for its offset modulo 5 and interns the
     * result. For example, offset 9 gives 9 % 5 = 4 and uses the default 47.
     */
    private static String decode(char[] chars) {
        int max = chars.length;
        for (int offset = 0; offset < max; offset++) {
            switch(offset % 5) {
            case 0:
                chars[offset] ^= 76;
                break;
            case 1:
                chars[offset] ^= 124;
                break;
            case 2:
                chars[offset] ^= 26;
                break;
            case 3:
                chars[offset] ^= 125;
                break;
            default:
                chars[offset] ^= 47;
            }
        }

        return new String(chars).intern();
    }
}
