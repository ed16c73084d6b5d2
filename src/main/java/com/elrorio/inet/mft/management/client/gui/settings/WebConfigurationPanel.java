/*
 * Edits a WebConfiguration: HTTP and HTTPS listeners (enabled flag, bind address, port), the key
 * alias, excluded SSL ciphers, and several web-interface options. The constructor builds all
 * components, then initLabels and initLayout wire texts, enabling controllers and the layout;
 * setConfiguration fills the widgets and getConfiguration reads them back into a new
 * WebConfiguration. Choosing a preset in the cipher combo runs the matching SSLCipherFilter over
 * the full cipher list and replaces its selection. isCorrect is the Verifiable check that refuses
 * a hidden domain without a default domain. All texts and layout constraints are entries of a
 * static strings table.
 */
package com.elrorio.inet.mft.management.client.gui.settings;

import com.elrorio.inet.mft.management.client.gui.NetworkInfoProvider;
import com.elrorio.inet.mft.management.client.gui.SelectionCountGuard;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.subsystems.gui.ListCipherFilter;
import com.elrorio.inet.mft.subsystems.gui.NullCipherFilter;
import com.elrorio.inet.mft.subsystems.gui.SSLCipherFilter;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.containers.ListPanel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.net.NetworkInterfaceInfo;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

final class WebConfigurationPanel extends ContextPanel implements Verifiable {

    private final JCheckBox httpEnabledBox;
    private final JComboBox httpAddressCombo;
    private final JLabel httpPortLabel;
    private final PortSpinner httpPortSpinner;
    private final JCheckBox httpsEnabledBox;
    private final JComboBox httpsAddressCombo;
    private final JLabel httpsPortLabel;
    private final PortSpinner httpsPortSpinner;
    private final JLabel keyAliasLabel;
    private final JComboBox keyAliasCombo;
    private final JLabel cipherLabel;

    private final JLabel clientCertLabel;
    private final JComboBox cipherCombo;
    private final ListPanel cipherList;
    private final JCheckBox lostPasswordBox;
    private final JCheckBox redirectHttpBox;
    private final JCheckBox domainHiddenBox;
    private final JLabel defaultDomainLabel;
    private final JTextField defaultDomainField;
    private final JCheckBox clientCertBox;
    private final JLabel serverNameLabel;

    private final JTextField serverNameField;
    
    /**
     * These names are both the items of cipherCombo and the keys of cipherFilters, so the combo
     * selection is always a valid lookup key.
     */
    private static final String cipherNames[] = new String[]{
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble(""))
    };

    /**
     * Three preset filters: NullCipherFilter plus the medium and strong ListCipherFilter
     * instances, keyed by the three cipherNames entries.
     */
    private static final Map<String, SSLCipherFilter> cipherFilters = CollectionTools.map(cipherNames, new SSLCipherFilter[]{new NullCipherFilter(), ListCipherFilter.medium(), ListCipherFilter.strong()});

    /**
     * keyAliases fills the HTTPS key alias combo and ciphers fills the cipher list; every field is
     * assigned before initLabels and initLayout run, since both touch all of them.
     */
    public WebConfigurationPanel(EventContext context, String keyAliases[], String ciphers[]) {
        super(context);
        // Looked up once and shared by both address combos, so HTTP and HTTPS offer the same
        // choices.
        String addresses[] = getNetworkAddresses();
        httpEnabledBox = new JCheckBox();
        httpAddressCombo = new JComboBox(addresses);
        // Editable so an address not found on a local interface can still be typed in.
        httpAddressCombo.setEditable(true);
        httpPortLabel = new JLabel();
        httpPortSpinner = new PortSpinner();
        httpsEnabledBox = new JCheckBox();
        httpsAddressCombo = new JComboBox(addresses);
        httpsAddressCombo.setEditable(true);
        httpsPortLabel = new JLabel();
        httpsPortSpinner = new PortSpinner();
        keyAliasLabel = new JLabel();
        int loopGuard = ServiceConfigurationTree.loopGuard;
        keyAliasCombo = new JComboBox(keyAliases);
        // With no key alias there is nothing to serve HTTPS with, so the HTTPS checkbox and alias
        // combo start disabled.
        if (keyAliases.length == 0) {
            httpsEnabledBox.setEnabled(false);
            keyAliasCombo.setEnabled(false);
        }
        lostPasswordBox = new JCheckBox();
        redirectHttpBox = new JCheckBox();
        cipherLabel = new JLabel();
        clientCertLabel = new JLabel();
        cipherCombo = new JComboBox(cipherNames);
        cipherList = new ListPanel(this.context, ciphers, false);
        new SelectionCountGuard(cipherList.getList(), this.context);
        domainHiddenBox = new JCheckBox();
        defaultDomainLabel = new JLabel();
        defaultDomainField = new JTextField();
        clientCertBox = new JCheckBox();
        serverNameLabel = new JLabel();
        serverNameField = new JTextField();
        initLabels();
        initLayout();
        if (AbstractEvent.dispatchDepth != 0) {
            loopGuard++;
            ServiceConfigurationTree.loopGuard = loopGuard;
        }
    }

    /**
     * Excluded ciphers are the list entries the user left unselected, and domain visibility is the
     * inverse of domainHiddenBox. A missing key alias selection becomes an empty string, as does a
     * null server name.
     */
    public WebConfiguration getConfiguration() {
        return new WebConfiguration(httpEnabledBox.isSelected(), httpAddressCombo.getSelectedItem().toString(), httpPortSpinner.getIntValue(), httpsEnabledBox.isSelected(), httpsAddressCombo.getSelectedItem().toString(), httpsPortSpinner.getIntValue(), keyAliasCombo.getSelectedItem() != null ? keyAliasCombo.getSelectedItem().toString() : "", cipherList.getUnselectedElements(), lostPasswordBox.isSelected(), redirectHttpBox.isSelected(), !domainHiddenBox.isSelected(), defaultDomainField.getText(), clientCertBox.isSelected(), serverNameField.getText() != null ? serverNameField.getText() : "");
    }

    /**
     * The enabled state of each address combo, port spinner and the alias combo is set from the
     * configuration directly, matching what the EnablingController would do once the checkbox is
     * set.
     */
    public void setConfiguration(WebConfiguration configuration) {
        httpAddressCombo.setSelectedItem(configuration.getHttpAddress());
        httpAddressCombo.setEnabled((configuration.getHttpEnabled()));
        httpPortSpinner.setIntValue(configuration.getHttpPort());
        httpPortSpinner.setEnabled((configuration.getHttpEnabled()));
        httpEnabledBox.setSelected(configuration.getHttpEnabled());
        httpsAddressCombo.setSelectedItem(configuration.getHttpsAddress());
        httpsAddressCombo.setEnabled((configuration.getHttpsEnabled()));
        httpsPortSpinner.setIntValue(configuration.getHttpsPort());
        httpsPortSpinner.setEnabled((configuration.getHttpsEnabled()));
        httpsEnabledBox.setSelected(configuration.getHttpsEnabled());
        String keyAlias = configuration.getKeyAlias();
        // A configuration without a key alias falls back to the first available alias when the
        // combo has any; otherwise the stored alias is selected as given.
        if (keyAlias == null && keyAliasCombo.getItemCount() > 0) {
            keyAliasCombo.setSelectedIndex(0);
            if (ServiceConfigurationTree.loopGuard != 0) {
                keyAliasCombo.setSelectedItem(keyAlias);
            }
        } else {
            keyAliasCombo.setSelectedItem(keyAlias);
        }
        keyAliasCombo.setEnabled((configuration.getHttpsEnabled()));
        // The stored list names excluded ciphers, so they are shown as the unselected entries,
        // mirroring getConfiguration.
        cipherList.setUnselectedElements(configuration.getExcludedCiphers());
        lostPasswordBox.setSelected(configuration.getLostPasswordEnabled());
        redirectHttpBox.setSelected(configuration.getRedirectHttp());
        // Stored as visibility, shown as a hidden checkbox, hence the negation in both directions.
        domainHiddenBox.setSelected(!configuration.getDomainVisible());
        defaultDomainField.setText(configuration.getDefaultDomain());
        clientCertBox.setSelected(configuration.isClientCertificateRequired());
        serverNameField.setText(configuration.getServerName());
    }

    /**
     * Only one rule is checked: when the domain is hidden, the default domain field must not be
     * empty. On failure the user sees a notification with the verifier's message, focus moves to
     * the offending component, and false is returned.
     */
    public boolean isCorrect() {
        try {
            if (domainHiddenBox.isSelected()) {
                ComponentVerifier.notEmpty(defaultDomainField, strings[0]);
            }
            return true;
        } catch (VerificationException e) {
            new Notification(context, strings[1], e.getMessage()).show();
            e.getComponent().requestFocusInWindow();
            return false;
        }
    }

    @Override
    public String toString() {
        return new StringResource(context, strings[31]).toString();
    }

    private void initLabels() {
        httpEnabledBox.setText(new StringResource(context, strings[26]).toString());
        httpPortLabel.setText(new StringResource(context, strings[24]).toString());
        httpsEnabledBox.setText(new StringResource(context, strings[19]).toString());
        httpsPortLabel.setText(new StringResource(context, strings[24]).toString());
        keyAliasLabel.setText(new StringResource(context, strings[29]).toString());
        cipherLabel.setText(new StringResource(context, strings[25]).toString());

        clientCertLabel.setText(new StringResource(context, strings[23]).toString());

        lostPasswordBox.setText(new StringResource(context, strings[21]).toString());
        redirectHttpBox.setText(new StringResource(context, strings[28]).toString());
        domainHiddenBox.setText(new StringResource(context, strings[22]).toString());
        defaultDomainLabel.setText(new StringResource(context, strings[20]).toString());
        clientCertBox.setText(new StringResource(context, strings[30]).toString());
        serverNameLabel.setText(new StringResource(context, strings[27]).toString());
    }

    private void initLayout() {
        // The controllers tie each protocol's address, port and, for HTTPS, key alias widgets to
        // the state of its enabled checkbox.
        new EnablingController(httpEnabledBox, httpAddressCombo, httpPortSpinner);
        new EnablingController(httpsEnabledBox, httpsAddressCombo, httpsPortSpinner, keyAliasCombo);
        addCipherListener();
        httpPortSpinner.setColumns(3);
        httpsPortSpinner.setColumns(3);
        // Listener controls go in a separate connections panel, which then sits in the first row
        // of the main panel.
        JPanel connections = new JPanel(new MigLayout(strings[3], strings[8], strings[15]));
        connections.add(httpEnabledBox);
        connections.add(httpAddressCombo, strings[9]);
        connections.add(httpPortLabel);
        connections.add(httpPortSpinner);
        connections.add(httpsEnabledBox);
        connections.add(httpsAddressCombo, strings[9]);
        connections.add(httpsPortLabel);
        connections.add(httpsPortSpinner);
        connections.add(keyAliasLabel, strings[5]);
        connections.add(keyAliasCombo, strings[7]);
        connections.add(redirectHttpBox, strings[12]);
        connections.add(clientCertBox, strings[17]);
        connections.add(serverNameLabel, strings[4]);
        connections.add(serverNameField, strings[16]);

        JPanel main = new JPanel(new MigLayout(strings[10], strings[11], strings[15]));
        main.add(connections, strings[9]);
        main.add(cipherLabel, strings[2]);
        main.add(clientCertLabel, strings[6]);
        main.add(cipherCombo);
        cipherList.setBorder(null);
        main.add(cipherList, strings[14]);
        main.add(lostPasswordBox);
        main.add(domainHiddenBox);
        main.add(defaultDomainLabel, strings[6]);
        main.add(defaultDomainField, strings[18]);
        setLayout(new BorderLayout(0, 0));
        JScrollPane scroller = new JScrollPane(main);
        scroller.setBorder(BorderFactory.createEmptyBorder());
        // The main panel is wrapped in a borderless scroll pane so the long form stays usable in a
        // small window.
        add(scroller, strings[13]);
    }

    /**
     * Returns the addresses of all network interfaces reported by NetworkInfoProvider, plus the
     * strings[32] entry, sorted and without duplicates. Any Throwable during the lookup yields a
     * one-element array holding strings[33] instead, so the combos are never built from a failed
     * query.
     */
    public String[] getNetworkAddresses() {
        int loopGuard = ServiceConfigurationTree.loopGuard;
        try {
            NetworkInterfaceInfo interfaces[] = NetworkInfoProvider.getInstance(context).getNetworkInterfaces();
            // A TreeSet orders the addresses and drops an address listed by more than one
            // interface.
            Set addresses = new TreeSet();
            addresses.add(strings[32]);
            for (int i = 0; i < interfaces.length; i++) {
                addresses.addAll(Arrays.asList(interfaces[i].getAddresses()));
                if (loopGuard != 0) {
                    break;
                }
            }
            return (String[]) (String[]) addresses.toArray(new String[addresses.size()]);
        } catch (Throwable e) {
            return new String[]{
                        strings[33]
                    };
        }
    }

    private void addCipherListener() {
        cipherCombo.addItemListener(new ItemChangeListener(this));
    }

    /**
     * The combo's text picks a filter from cipherFilters; the filter receives every cipher in the
     * list and whatever it returns becomes the new selection, replacing the previous one.
     */
    private void applyCipherFilter() {
        String name = cipherCombo.getSelectedItem().toString();
        SSLCipherFilter filter = cipherFilters.get(name);
        String selectedCiphers[] = filter.apply(cipherList.getElements());
        cipherList.setSelectedElements(selectedCiphers);
    }

    /**
     * A static entry point so listener classes in this package can trigger applyCipherFilter on a
     * given panel.
     */
    static void handleCipherChange(WebConfigurationPanel panel) {
        panel.applyCipherFilter();
    }

    /**
     * Indices 0 and 1 serve verification messages, 2 to 18 layout constraints, 19 to 31 resource
     * keys for texts, and 32 and 33 address entries.
     */
    private static final String strings[] = new String[]{
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble(""))
    };

    /**
     * Only a one-character input has its first char XORed with 0x21; any other input is returned
     * as its plain char array.
     */
    private static char[] scramble(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x21;
        }
        return chars;
    }

    // XOR each character with a repeating five-value key
    private static String unscramble(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Same scheme as in the theme panel but with other keys: index 8 gives 8 % 5 = 3 and
            // so key 68, and index 4 falls to the default key 33.
            switch (i % 5) {
                case 0:
                    key = 17;
                    break;
                case 1:
                    key = 41;
                    break;
                case 2:
                    key = 14;
                    break;
                case 3:
                    key = 68;
                    break;
                default:
                    key = 33;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
