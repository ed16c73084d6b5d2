/*
 * Swing panel that shows and edits one WebDavConfiguration. The constructor picks the
 * configuration from the given array or falls back to a default. It then builds the widgets,
 * configures the profile table, sets the labels, lays out the panels and fills them through
 * refresh. Editing happens only in the widgets. buildConfiguration reads their state into a fresh
 * configuration, and updateConfiguration stores that result. Static accessors let helper objects
 * reach the private logo, language and profile methods.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.WebDavConfiguration;
import com.elrorio.inet.mft.subsystems.transport.http.gui.LanguageCellRenderer;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.TaggedProperties$TagComparator;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.functor.adapters.Instance;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.ImageFileChooser;
import com.elrorio.util.gui.tools.LoadDataAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.serialization.xml.ByteArrayShell;

import java.awt.Dimension;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

/**
 * Panel for editing a WebDavConfiguration.
 */
class WebDavPanel extends ContextPanel {

    /**
     * This is an instance field, loaded per panel, and its initializer runs after super(context),
     * so this.context is already set here. It is the fallback when no WebDavConfiguration is
     * passed in.
     */
    private final WebDavConfiguration DEFAULT_CONFIGURATION = (WebDavConfiguration) new DescriptorFactory(this.context).load().findConfiguration(WebDavConfiguration.class);
    /**
     * The configuration shown by refresh. It is replaced by updateConfiguration and is never
     * modified in place.
     */
    private WebDavConfiguration configuration;
    /**
     * Bytes of the logo currently shown, written back by buildConfiguration.
     */
    private byte[] logoBytes;

    private final JLabel logoLabel;
    private final JLabel logoPreview;
    private final JButton loadLogoButton;
    private final JLabel languagesLabel;
    private final JComboBox languageCombo;
    private final JButton addLanguageButton;
    private final JButton invokeButton;
    private final ProfileTableModel profileModel;
    private final JTable profileTable;
    private final JCheckBox appletAllowed;
    private final JCheckBox showLoginInfo;
    private final JCheckBox showAccountLink;
    private final JLabel redirectionLabel;
    private final JTextField redirectionUrl;
    private final JCheckBox documentViewerEnabled;

    public WebDavPanel(EventContext context, Configuration[] configs) throws Throwable {
        super(context);
        // Both findConfiguration and the default accessor depend on this configuration existing.
        Assert.notNull(DEFAULT_CONFIGURATION);
        configuration = findConfiguration(configs);
        languagesLabel = new JLabel();
        languageCombo = new JComboBox();
        languageCombo.setRenderer(new LanguageCellRenderer());
        languageCombo.addItemListener(new LanguageChangeListener(this));
        addLanguageButton = new JButton(new AddLocaleAction(this.context, languageCombo));
        // The button starts disabled. loadLanguages enables it once the combo holds at least one
        // language.
        addLanguageButton.setEnabled(false);
        invokeButton = new JButton(new InvokeAction(this.context, this));
        profileModel = new ProfileTableModel(this.context);
        profileTable = new JTable(profileModel);
        logoLabel = new JLabel();
        logoPreview = new JLabel();
        loadLogoButton = new JButton(createLoadAction());
        appletAllowed = new JCheckBox();
        showLoginInfo = new JCheckBox();
        showAccountLink = new JCheckBox();
        redirectionLabel = new JLabel();
        redirectionUrl = new JTextField();
        documentViewerEnabled = new JCheckBox();
        // These steps run in this order: the table is configured while its model's columns exist,
        // labels and layout come before any data, and refresh fills the widgets last.
        configureTable();
        setLabels();
        layoutPanels();
        refresh();
    }

    public WebDavConfiguration buildConfiguration() {
        // The flag is read once, so a change during the loop does not affect this build.
        boolean stopAfterFirst = ClientFlags.loopBreakFlag;
        WebDavConfiguration config = new WebDavConfiguration();
        config.setLogo(new ByteArrayShell(logoBytes));
        // The array always has the combo's full size. When the flag stops the loop after index 0,
        // later entries stay null.
        TaggedProperties[] languageProperties = new TaggedProperties[languageCombo.getModel().getSize()];
        for (int i = 0; i < languageProperties.length; i++) {
            languageProperties[i] = (TaggedProperties) languageCombo.getModel().getElementAt(i);
            if (stopAfterFirst) {
                break;
            }
        }
        config.setLanguages(languageProperties);
        config.setAppletAllowed(appletAllowed.isSelected());
        config.setShowLoginInfo(showLoginInfo.isSelected());
        config.setShowAccountLink(showAccountLink.isSelected());
        // All fields are copied from the widgets, so the result reflects unsaved edits. The logo
        // comes from logoBytes, not from the icon.
        config.setRedirectionUrl(redirectionUrl.getText());
        config.setDocumentViewerEnabled(documentViewerEnabled.isSelected());
        return config;
    }

    public void updateConfiguration() {
        // Replacing the reference means a default configuration chosen by findConfiguration is
        // never altered.
        configuration = buildConfiguration();
    }

    /**
     * This is the inverse of buildConfiguration. It discards widget edits and shows the stored
     * configuration again.
     */
    public void refresh() {
        showLogo(configuration.getLogoBytes());
        loadLanguages(configuration);
        appletAllowed.setSelected(configuration.getAppletAllowed());
        redirectionUrl.setText(configuration.getRedirectionUrl());
        showLoginInfo.setSelected(configuration.getShowLoginInfo());
        showAccountLink.setSelected(configuration.getShowAccountLink());
        documentViewerEnabled.setSelected(configuration.getDocumentViewerEnabled());
    }

    public String toString() {
        return new StringResource(context, strings[23]).toString();
    }

    private WebDavConfiguration findConfiguration(Configuration[] configs) throws Throwable {
        // Takes the first element that is an instance of WebDavConfiguration.
        WebDavConfiguration config = (WebDavConfiguration) Algorithms.find(configs, new Instance(WebDavConfiguration.class));
        if (config == null) {
            // In this case the panel edits the default configuration object itself until
            // updateConfiguration replaces it.
            return DEFAULT_CONFIGURATION;
        } else {
            return config;
        }
    }

    private void configureTable() {
        profileTable.putClientProperty(strings[22], Boolean.TRUE);
        // Single selection means the profile table has at most one selected row.
        profileTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        profileTable.setIntercellSpacing(new Dimension(0, 0));
        profileTable.getTableHeader().setReorderingAllowed(false);
        // This needs the profile model to have at least two columns. Column 0 prefers 5 pixels and
        // column 1 prefers 15.
        profileTable.getColumnModel().getColumn(0).setMinWidth(5);
        profileTable.getColumnModel().getColumn(0).setPreferredWidth(5);
        profileTable.getColumnModel().getColumn(1).setMinWidth(5);
        profileTable.getColumnModel().getColumn(1).setPreferredWidth(15);
    }

    private LoadDataAction createLoadAction() {
        // The loaded image data goes to a DataHolderAdapter around this panel, and the file
        // chooser limits the choice to images.
        DataHolderAdapter holder = new DataHolderAdapter(this);
        Notification notification = new Notification(context, strings[24], strings[25], 0);
        return new LoadDataAction(context, strings[26], holder, createFileChooser(), notification);
    }

    private JFileChooser createFileChooser() {
        return new ImageFileChooser(new StringResource(context, strings[14]).toString());
    }

    private void setLabels() {
        languagesLabel.setText(new StringResource(context, strings[20]).toString());
        logoLabel.setText(new StringResource(context, strings[18]).toString());
        appletAllowed.setText(new StringResource(context, strings[17]).toString());
        showLoginInfo.setText(new StringResource(context, strings[15]).toString());
        showAccountLink.setText(new StringResource(context, strings[21]).toString());
        redirectionLabel.setText(new StringResource(context, strings[19]).toString());
        documentViewerEnabled.setText(new StringResource(context, strings[16]).toString());
    }

    private void layoutPanels() {
        // Two titled sub-panels, general settings and WebDAV settings, are each laid out with
        // MigLayout and then added to this panel.
        JPanel generalPanel = new JPanel(new MigLayout(strings[9], strings[7]));
        generalPanel.setBorder(BorderFactory.createTitledBorder(new StringResource(context, strings[5]).toString()));
        generalPanel.add(appletAllowed, strings[4]);
        generalPanel.add(documentViewerEnabled, strings[4]);
        generalPanel.add(redirectionLabel, strings[0]);
        generalPanel.add(redirectionUrl, strings[13]);
        JPanel webdavPanel = new JPanel(new MigLayout(strings[9], strings[2]));
        webdavPanel.setBorder(BorderFactory.createTitledBorder(new StringResource(context, strings[12]).toString()));
        webdavPanel.add(logoLabel, strings[3]);
        webdavPanel.add(new JScrollPane(logoPreview), strings[11]);
        webdavPanel.add(loadLogoButton, strings[3]);
        webdavPanel.add(showLoginInfo, strings[4]);
        webdavPanel.add(showAccountLink, strings[4]);
        webdavPanel.add(languagesLabel);
        webdavPanel.add(languageCombo, strings[1]);
        webdavPanel.add(addLanguageButton);
        webdavPanel.add(invokeButton, strings[10]);
        webdavPanel.add(new JScrollPane(profileTable), strings[8]);
        setLayout(new MigLayout(strings[9], strings[6]));
        add(generalPanel);
        add(webdavPanel);
    }

    private void loadLanguages(WebDavConfiguration config) {
        // The array is cloned before sorting, so the configuration's own language order is left
        // unchanged.
        TaggedProperties[] languageArray = config.getLanguages().clone();
        Arrays.sort(languageArray, new TaggedProperties$TagComparator());
        // A DefaultComboBoxModel built from a non-empty array selects its first element, so the
        // profile below shows the first language in tag order.
        DefaultComboBoxModel model = new DefaultComboBoxModel(languageArray);
        languageCombo.setModel(model);
        refreshProfile();
        // For example, a configuration with no languages leaves the button disabled and the
        // profile table unchanged.
        addLanguageButton.setEnabled(languageCombo.getModel().getSize() > 0);
    }

    private void refreshProfile() {
        // The selected item is null when the combo is empty. In that case the table keeps whatever
        // properties it showed before.
        TaggedProperties tproperties = (TaggedProperties) languageCombo.getSelectedItem();
        if (tproperties != null) {
            profileModel.setProperties(tproperties);
        }
    }

    private void showLogo(byte[] buffer) {
        logoPreview.setIcon(new ImageIcon(buffer));
        // Any text is cleared so that only the icon shows.
        logoPreview.setText("");
        // Storing the bytes here means the next buildConfiguration writes back exactly the logo on
        // screen.
        logoBytes = buffer;
    }

    // Accessors used by the panel's helper classes.
    static void setLogo(WebDavPanel panel, byte[] buffer) {
        panel.showLogo(buffer);
    }

    static void refreshProfileOf(WebDavPanel panel) {
        panel.refreshProfile();
    }

    /**
     * Returns the default that this panel loaded at construction, not a shared instance.
     */
    static WebDavConfiguration defaultConfigurationOf(WebDavPanel panel) {
        return panel.DEFAULT_CONFIGURATION;
    }

    /**
     * Only the combo and the profile table change. The stored configuration stays as it is until
     * updateConfiguration, and refresh would restore its languages.
     */
    static void loadLanguagesOf(WebDavPanel panel, WebDavConfiguration config) {
        panel.loadLanguages(config);
    }

    /**
     * Resource keys and layout constraints used by this panel, built once at class initialization
     * through prepare and decode.
     */
    private static final String[] strings = new String[]{
            decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))
    };

    /**
     * A one-character input is XORed once here and once more in decode.
     */
    private static char[] prepare(String s) {
        char[] buf = s.toCharArray();
        if (buf.length == 1) {
            buf[0] ^= 72;
        }
        return buf;
    }

    /**
     * Each character is XORed with one of five keys by index modulo 5. For example, index 9 uses
     * the default key. The result is interned.
     */
    private static String decode(char[] buf) {
        int len = buf.length;
        for (int i = 0; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 75;
                    break;
                case 1:
                    key = 5;
                    break;
                case 2:
                    key = 122;
                    break;
                case 3:
                    key = 17;
                    break;
                default:
                    key = 72;
                    break;
            }
            buf[i] = (char) (buf[i] ^ key);
        }
        return new String(buf).intern();
    }

}
