/*
 * Builds a Swing panel for editing HTTP transport settings and exposes each setting through getter
 * and setter pairs that a listener drives. The constructor creates every component, lays them out
 * and labels them through init, then calls the listener's onStart so it can fill the view with the
 * setters. The change-logo, add-language and reset-language buttons call back to the listener with
 * this view as argument, and the forms button calls it without one. Checkbox and combo-box item
 * events are handled locally, to enable spinners or to refill the language table. Durations cross
 * the interface in milliseconds but are shown in minutes or seconds.
 */
package com.elrorio.inet.mft.subsystems.transport.http.gui;

import com.elrorio.inet.mft.management.descriptors.AutoLogoutTimeout;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.TaggedProperties$TagComparator;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.windows.exception.ExceptionPresenter;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Swing implementation of HttpConfigurationView; it holds no settings of its own, because every
 * getter reads the current component state directly.
 */
public class HttpConfigurationPanel implements HttpConfigurationView {
    public static int counter;
    /**
     * Milliseconds per minute and per second; the conversion methods below multiply and divide by
     * the same amounts written as literals.
     */
    private static final long TIMEOUT_FACTOR = 60000;
    private static final long AUTOLOGOUT_TIME_FACTOR = 60000;
    private static final long GRACE_PERIOD_TIME_FACTOR = 1000;
    /**
     * Receives the start callback and the button actions; checked with Assert.notNull before it is
     * stored.
     */
    private final HttpConfigurationView.Listener listener;
    private final Resources resources;
    private final JPanel panel;
    private final JLabel connectionTimeoutLabel;
    private final IntegerSpinner connectionTimeoutSpinner;
    private final JLabel connectionTimeoutUnitsLabel;
    private final JLabel logoLabel;
    private final JLabel logoDataLabel;
    private final JButton changeLogoButton;
    private final JLabel redirectionUrlLabel;
    private final JTextField redirectionUrlField;
    private final JLabel languageLabel;
    private final JComboBox languageBox;
    private final JButton addButton;
    private final JButton resetButton;
    private final LanguageTableModel tableModel;
    private final JTable table;
    private final JCheckBox showShortcutsBox;
    private final JCheckBox showLoginBox;
    private final JCheckBox showAccountLinkBox;
    private final JCheckBox showTransportTypeBox;
    private final JCheckBox showSearchBox;
    private final JCheckBox autoLogoutBox;
    private final IntegerSpinner autoLogoutSpinner;
    private final JLabel gracePeriodLabel;
    private final IntegerSpinner gracePeriodSpinner;
    private final JLabel secondsLabel;
    private final JCheckBox documentViewerBox;
    private final JCheckBox flashUploadComponentBox;
    private final JButton formsButton;

    /**
     * Resource keys, layout constraints and other text, each built at class load by passing a
     * literal through toCharArrayMasked and then unmaskToString; code refers to them only by
     * index, so inserting or reordering entries shifts every lookup.
     */
    private static final String[] strings;
    static {
        strings = new String[] { unmaskToString(toCharArrayMasked("")), unmaskToString(toCharArrayMasked("")),
                unmaskToString(toCharArrayMasked("")), unmaskToString(toCharArrayMasked("")), unmaskToString(toCharArrayMasked("")),
                unmaskToString(toCharArrayMasked("")), unmaskToString(toCharArrayMasked("")),
                unmaskToString(toCharArrayMasked("")), unmaskToString(toCharArrayMasked("")), unmaskToString(toCharArrayMasked("")),
                unmaskToString(toCharArrayMasked("")),
                unmaskToString(toCharArrayMasked("")), unmaskToString(toCharArrayMasked("")), unmaskToString(toCharArrayMasked("")),
                unmaskToString(toCharArrayMasked("")), unmaskToString(toCharArrayMasked("")),
                unmaskToString(toCharArrayMasked("")), unmaskToString(toCharArrayMasked("")),
                unmaskToString(toCharArrayMasked("")), unmaskToString(toCharArrayMasked("")),
                unmaskToString(toCharArrayMasked("")),
                unmaskToString(toCharArrayMasked("")), unmaskToString(toCharArrayMasked("")),
                unmaskToString(toCharArrayMasked("")),
                unmaskToString(toCharArrayMasked("")), unmaskToString(toCharArrayMasked("")),
                unmaskToString(toCharArrayMasked("")),
                unmaskToString(toCharArrayMasked("")), unmaskToString(toCharArrayMasked("")),
                unmaskToString(toCharArrayMasked("")),
                unmaskToString(toCharArrayMasked("")), unmaskToString(toCharArrayMasked("")),
                unmaskToString(toCharArrayMasked("")), unmaskToString(toCharArrayMasked("")),
                unmaskToString(toCharArrayMasked("")), unmaskToString(toCharArrayMasked("")),
                unmaskToString(toCharArrayMasked("")), unmaskToString(toCharArrayMasked("")),
                unmaskToString(toCharArrayMasked("")), unmaskToString(toCharArrayMasked("")),
                unmaskToString(toCharArrayMasked("")), unmaskToString(toCharArrayMasked("")),
                unmaskToString(toCharArrayMasked("")), unmaskToString(toCharArrayMasked("")),
                unmaskToString(toCharArrayMasked("")), unmaskToString(toCharArrayMasked(""))
        };
    }

    /**
     * Steps must run in this order: every final component is assigned, then init lays them out and
     * labels them, and only then does the listener get the finished view.
     */
    public HttpConfigurationPanel(HttpConfigurationView.Listener listener) {
        int guardValue = guard;
        Assert.notNull(listener);
        this.listener = listener;
        // Created before init, because init and initI18n read every title, label and mnemonic
        // through this bundle.
        resources = new Resources(strings[20]);


        panel = new JPanel();
        connectionTimeoutLabel = new JLabel();
        // Counts minutes, constructed with bounds 1 and 180; getConnectionTimeout converts the
        // value to milliseconds.
        connectionTimeoutSpinner = new IntegerSpinner(1L, 180L);
        connectionTimeoutUnitsLabel = new JLabel();
        logoLabel = new JLabel();
        logoDataLabel = new JLabel();
        changeLogoButton = new JButton();
        redirectionUrlLabel = new JLabel();
        redirectionUrlField = new JTextField();
        languageLabel = new JLabel();
        languageBox = new JComboBox();
        addButton = new JButton();
        resetButton = new JButton();
        tableModel = new LanguageTableModel();
        table = new JTable(tableModel);
        showShortcutsBox = new JCheckBox();
        showLoginBox = new JCheckBox();
        showAccountLinkBox = new JCheckBox();
        showTransportTypeBox = new JCheckBox();
        showSearchBox = new JCheckBox();
        autoLogoutBox = new JCheckBox();
        // Auto-logout delay in minutes, built with 1, 60 and a step of 1.
        autoLogoutSpinner = new IntegerSpinner(1L, 60L, 1L);
        gracePeriodLabel = new JLabel();
        // Grace period in seconds, built with 10, 60 and a step of 10.
        gracePeriodSpinner = new IntegerSpinner(10L, 60L, 10L);
        secondsLabel = new JLabel();
        documentViewerBox = new JCheckBox();
        flashUploadComponentBox = new JCheckBox();
        formsButton = new JButton();

        init();

        // Called last so that the listener can safely call the setters, which touch components
        // that init has already placed.
        listener.onStart(this);
        if (guardValue != 0) {
            AbstractEvent.dispatchDepth++;
        }
    }

    /**
     * Copies the combo items in display order: the sorted set from setLanguages followed by any
     * added later; an empty combo yields an empty array because the loop breaks at once.
     */
    public TaggedProperties[] getLanguages() {
        TaggedProperties[] languages = new TaggedProperties[languageBox.getItemCount()];

        int i = 0;
        do {
            if (i >= languages.length) {
                break;
            }
            languages[i] = (TaggedProperties) languageBox.getItemAt(i);
            i++;
        } while (guard == 0);

        return languages;
    }

    public void setLanguages(TaggedProperties[] languages) {
        // Sorting a clone leaves the caller's array order untouched; the TaggedProperties elements
        // themselves are shared, not copied.
        languages = (TaggedProperties[]) languages.clone();
        Arrays.sort(languages, new TaggedProperties$TagComparator());

        // A DefaultComboBoxModel built from a non-empty array selects its first element, so after
        // sorting the first tag becomes current.
        languageBox.setModel(new DefaultComboBoxModel(languages));

        // Refreshes the table directly for the new selection; with an empty array the selection is
        // null and the table keeps its previous content.
        languageBoxItemStateChanged(true);
        // Adding is only possible when at least one language exists.
        addButton.setEnabled(languageBox.getItemCount() > 0);
    }

    /**
     * Appends without re-sorting; selecting the new item fires a selection item event when it
     * differs from the current one, which refills the table.
     */
    public void addLanguage(TaggedProperties language) {
        languageBox.addItem(language);
        languageBox.setSelectedItem(language);
    }

    /**
     * The bytes are decoded by ImageIcon and shown inside the scroll pane built in init.
     */
    public void setLogo(byte[] logo) {
        logoDataLabel.setIcon(new ImageIcon(logo));
    }

    /**
     * Shown with no parent component and a title taken from the resource bundle.
     */
    public void showLoadLogoError(Exception exception) {
        ExceptionPresenter.show(null, resources.getString(strings[44]), exception);
    }

    public AutoLogoutTimeout getAutoLogoutTimeout() {
        // Null when the box is unchecked; otherwise minutes and seconds become milliseconds, e.g.
        // spinners at 5 and 30 give 300000 and 30000.
        return autoLogoutBox.isSelected() ? new AutoLogoutTimeout(autoLogoutSpinner.getLongValue() * 60000, gracePeriodSpinner.getLongValue() * 1000) : null;
    }

    /**
     * Null unchecks the box and disables both spinners; otherwise the milliseconds are divided
     * back with integer division, so 90000 ms shows as 1 minute.
     */
    public void setAutologoutTimeout(AutoLogoutTimeout timeout) {
        autoLogoutBox.setSelected(timeout != null);
        autoLogoutSpinner.setEnabled(timeout != null);
        autoLogoutSpinner.setLongValue(timeout != null ? (timeout.getValue() / 60000) : 1);
        gracePeriodSpinner.setEnabled(timeout != null);
        gracePeriodSpinner.setLongValue(timeout != null ? (timeout.getCancelTimeout() / 1000) : 1);
    }

    public boolean getShowButtonsShortcuts() {
        return showShortcutsBox.isSelected();
    }

    public void setShowButtonsShortcuts(boolean flag) {
        showShortcutsBox.setSelected(flag);
    }

    public boolean getShowLoginInfo() {
        return showLoginBox.isSelected();
    }

    public void setShowLoginInfo(boolean flag) {
        showLoginBox.setSelected(flag);
    }

    public boolean getShowAccountLink() {
        return showAccountLinkBox.isSelected();
    }

    public void setShowAccountLink(boolean flag) {
        showAccountLinkBox.setSelected(flag);
    }

    public long getConnectionTimeout() {
        // Minutes to milliseconds: a spinner value of 3 returns 180000.
        return connectionTimeoutSpinner.getLongValue() * 60000;
    }

    public void setConnectionTimeout(long timeout) {
        // Integer division truncates, so 150000 ms shows as 2 minutes and reads back as 120000.
        connectionTimeoutSpinner.setLongValue(timeout / 60000);
    }

    public boolean getShowTransferType() {
        return showTransportTypeBox.isSelected();
    }

    public void setShowTransferType(boolean flag) {
        showTransportTypeBox.setSelected(flag);
    }

    public boolean getDocumentViewerEnabled() {
        return documentViewerBox.isSelected();
    }

    public void setDocumentViewerEnabled(boolean flag) {
        documentViewerBox.setSelected(flag);
    }

    public boolean getUseFlashUploadComponent() {
        return flashUploadComponentBox.isSelected();
    }

    public void setUseFlashUploadComponent(boolean flag) {
        flashUploadComponentBox.setSelected(flag);
    }

    public boolean getShowSearch() {
        return showSearchBox.isSelected();
    }

    public void setShowSearch(boolean flag) {
        showSearchBox.setSelected(flag);
    }

    public String getName() {
        return strings[0];
    }


    public JComponent asJComponent() {
        return panel;
    }

    public HttpConfigurationView.Listener getListener() {
        return listener;
    }

    public String getRedirectionUrl() {
        return redirectionUrlField.getText();
    }

    public void setRedirectionUrl(String url) {
        redirectionUrlField.setText(url);
    }

    private void init() {
        // Outer layout holding the settings group above the appearance group; constraints come
        // from the strings table.
        panel.setLayout(new MigLayout(strings[4], strings[12]));

        JPanel settingsPanel;
        settingsPanel = new JPanel(new MigLayout(strings[4], strings[17]));
        settingsPanel.setBorder(BorderFactory.createTitledBorder(resources.getString(strings[9])));

        // The constraint string attached to the first component of a row controls how following
        // components wrap.
        settingsPanel.add(connectionTimeoutLabel, strings[8]);
        settingsPanel.add(connectionTimeoutSpinner);
        settingsPanel.add(connectionTimeoutUnitsLabel);

        settingsPanel.add(documentViewerBox, strings[14]);
        settingsPanel.add(flashUploadComponentBox, strings[3]);

        // State change 1 is ItemEvent.SELECTED, so the spinners follow the checkbox in both
        // directions.
        autoLogoutBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                autoLogoutBoxItemStateChanged(e.getStateChange() == 1);
            }
        });
        settingsPanel.add(autoLogoutBox, strings[2]);
        settingsPanel.add(autoLogoutSpinner);
        settingsPanel.add(gracePeriodLabel);
        // Starts disabled to match the unchecked auto-logout box; setAutologoutTimeout later sets
        // both spinners consistently.
        gracePeriodSpinner.setEnabled(false);
        settingsPanel.add(gracePeriodSpinner);
        settingsPanel.add(secondsLabel);

        settingsPanel.add(redirectionUrlLabel, strings[13]);
        settingsPanel.add(redirectionUrlField, strings[19]);

        formsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                formsButtonActionPerformed();
            }
        });
        settingsPanel.add(formsButton);


        panel.add(settingsPanel);

        JPanel appPanel = new JPanel(new MigLayout(strings[4], strings[7]));
        appPanel.setBorder(BorderFactory.createTitledBorder(resources.getString(strings[11])));

        appPanel.add(logoLabel, strings[5]);
        // Wrapping the logo label lets a large image scroll instead of stretching the panel.
        JScrollPane scrollPane = new JScrollPane(logoDataLabel);
        appPanel.add(scrollPane, strings[10]);
        changeLogoButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                changeLogoButtonActionPerformed();
            }
        });
        appPanel.add(changeLogoButton, strings[5]);

        appPanel.add(showShortcutsBox, strings[16]);
        appPanel.add(showLoginBox, strings[15]);
        appPanel.add(showSearchBox, strings[15]);
        appPanel.add(showTransportTypeBox, strings[6]);
        appPanel.add(showAccountLinkBox, strings[15]);

        appPanel.add(languageLabel);
        languageBox.setEditable(false);
        languageBox.setRenderer(new LanguageCellRenderer());
        // Only selection events refresh the table; see languageBoxItemStateChanged.
        languageBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                languageBoxItemStateChanged(e.getStateChange() == 1);
            }
        });
        appPanel.add(languageBox, strings[8]);
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addButtonActionPerformed();
            }
        });
        appPanel.add(addButton);
        resetButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                resetButtonActionPerformed();
            }
        });
        appPanel.add(resetButton, strings[18]);
        // Columns are sized before the table is wrapped in its scroll pane.
        initTable();
        scrollPane = new JScrollPane(table);
        appPanel.add(scrollPane, strings[1]);

        panel.add(appPanel);

        // Texts and mnemonics are applied after all components exist, so every label is set in one
        // place.
        initI18n();
    }

    private void formsButtonActionPerformed() {
        listener.onShowForms();
    }

    private void addButtonActionPerformed() {
        listener.onAddLanguage(this);
    }

    private void resetButtonActionPerformed() {
        listener.onResetLanguages(this);
    }

    /**
     * Both spinners share the checkbox state, so neither can be edited while auto-logout is off.
     */
    private void autoLogoutBoxItemStateChanged(boolean autoLogoutEnabled) {
        autoLogoutSpinner.setEnabled(autoLogoutEnabled);
        gracePeriodSpinner.setEnabled(autoLogoutEnabled);
    }

    /**
     * Swing fires a deselect for the old item and a select for the new one; ignoring the deselect
     * avoids refilling the table twice.
     */
    private void languageBoxItemStateChanged(boolean selected) {
        if (!selected) {
            return;
        }

        TaggedProperties language = (TaggedProperties) languageBox.getSelectedItem();

        // A null selection, as with an empty model, leaves the table as it was.
        if (language != null) {
            tableModel.set(language);
        }

    }

    private void changeLogoButtonActionPerformed() {
        listener.onChangeLogo(this);
    }

    /**
     * Configures the language table; the model must offer at least two columns, because columns 0
     * and 1 are fetched by index.
     */
    private void initTable() {
        table.putClientProperty(strings[45], Boolean.TRUE);
        // 0 is ListSelectionModel.SINGLE_SELECTION, allowing one row at a time.
        table.getSelectionModel().setSelectionMode(0);
        // Zero spacing removes the gaps between cells.
        table.setIntercellSpacing(new Dimension(0, 0));
        // Fixed column order keeps column 0 and column 1 where the width settings below expect
        // them.
        table.getTableHeader().setReorderingAllowed(false);

        table.getColumnModel().getColumn(0).setMinWidth(5);
        table.getColumnModel().getColumn(0).setPreferredWidth(5);
        table.getColumnModel().getColumn(1).setMinWidth(5);
        table.getColumnModel().getColumn(1).setPreferredWidth(15);
    }

    /**
     * Each text and mnemonic is looked up in the bundle by a key taken from the strings table, so
     * a wrong index gives a component the wrong label.
     */
    private void initI18n() {
        connectionTimeoutLabel.setText(resources.getString(strings[24]));
        connectionTimeoutUnitsLabel.setText(resources.getString(strings[29]));
        logoLabel.setText(resources.getString(strings[32]));
        changeLogoButton.setText(resources.getString(strings[21]));
        changeLogoButton.setMnemonic(resources.getChar(strings[43]));
        redirectionUrlLabel.setText(resources.getString(strings[38]));
        languageLabel.setText(resources.getString(strings[39]));
        addButton.setText(resources.getString(strings[31]));
        addButton.setMnemonic(resources.getChar(strings[35]));
        resetButton.setText(resources.getString(strings[33]));
        resetButton.setMnemonic(resources.getChar(strings[28]));
        showShortcutsBox.setText(resources.getString(strings[26]));
        showLoginBox.setText(resources.getString(strings[36]));
        showAccountLinkBox.setText(resources.getString(strings[41]));
        showTransportTypeBox.setText(resources.getString(strings[23]));
        showSearchBox.setText(resources.getString(strings[42]));
        autoLogoutBox.setText(resources.getString(strings[40]));
        gracePeriodLabel.setText(resources.getString(strings[34]));
        secondsLabel.setText(resources.getString(strings[37]));
        documentViewerBox.setText(resources.getString(strings[27]));
        flashUploadComponentBox.setText(resources.getString(strings[22]));
        formsButton.setText(resources.getString(strings[30]));
        formsButton.setMnemonic(resources.getChar(strings[25]));
    }

    public static int guard = 0;

    /**
     * XORs the character with 'W' only when the string has exactly one character; longer strings
     * pass through unchanged, and the returned array is fresh from toCharArray.
     */
    private static char[] toCharArrayMasked(String strToMask) {
        char[] maskedCharArray = strToMask.toCharArray();

        if (maskedCharArray.length == 1) {
            maskedCharArray[0] ^= 'W';
        }

        return maskedCharArray;
    }

    /**
     * XORs each character in place with a key cycling through five values by index modulo 5; for
     * example index 7 uses case 2, the ';' key. The argument array is modified, not copied.
     */
    private static String unmaskToString(char[] maskedCharArray) {
        char[] unMaskedCharArray = maskedCharArray;
        for (int i = 0, len = unMaskedCharArray.length; i < len; ++i) {

            int mask = switch (i % 5) {
                case 0 -> 'e';
                case 1 -> 'U';
                case 2 -> ';';
                case 3 -> 20;
                default -> 'W';
            };
            unMaskedCharArray[i] ^= mask;
        }

        // Interning returns the canonical pooled instance, so equal results share one String
        // object.
        return (new String(unMaskedCharArray)).intern();
    }
}
