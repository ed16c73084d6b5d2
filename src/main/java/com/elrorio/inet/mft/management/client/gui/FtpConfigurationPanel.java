/*
 * Swing panel that edits the FTP configuration. The constructor picks the FtpConfiguration to
 * show, builds the widgets, lays them out, and then copies the configuration's values into them
 * with populateFields. buildConfiguration goes the other way: it makes a new FtpConfiguration from
 * the current widget values. refresh stores that result as the panel's current configuration, so a
 * later populateFields shows it. Timeouts are edited in minutes but stored in milliseconds, buffer
 * sizes are edited in units of 1024 bytes, and a low port of 0 means no port range. Choosing an
 * entry in the cipher filter combo reselects the cipher suite list through applyCipherFilter.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.FtpConfiguration;
import com.elrorio.inet.mft.subsystems.gui.ListCipherFilter;
import com.elrorio.inet.mft.subsystems.gui.NullCipherFilter;
import com.elrorio.inet.mft.subsystems.gui.SSLCipherFilter;
import com.elrorio.util.net.PortRange;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.functor.adapters.Instance;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.containers.ListPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class FtpConfigurationPanel extends ContextPanel {
    private static final String titleKey = decode(toChars(""));

    /**
     * The texts of this key and welcomeFooterKey, joined by a space, are the welcome area's first
     * text, until populateFields replaces it.
     */
    private static final String welcomeHeaderKey = decode(toChars(""));

    private static final String welcomeFooterKey = decode(toChars(""));

    /**
     * These keys serve as StringResource keys for label texts, and are also used directly as
     * layout constraints and messages. Each use picks its entry by a fixed index, so reordering
     * the array changes which text or constraint each widget gets.
     */
    private static final String[] labelKeys = {
        decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))
    };

    /**
     * Items of the cipher filter combo. applyCipherFilter looks the selected item up in
     * cipherFilters by its string, so each entry needs a matching key there.
     */
    private final static String[] cipherSuiteNames =
        {
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))
        };

    /**
     * Filters run over the full cipher suite list when the combo selection changes: a
     * NullCipherFilter, then the medium and strong ListCipherFilter presets, given in the same
     * order as cipherSuiteNames.
     */
    private final static Map<String, SSLCipherFilter> cipherFilters =
        CollectionTools.map(cipherSuiteNames,
            new SSLCipherFilter[]{new NullCipherFilter(),
                ListCipherFilter.medium(),
                ListCipherFilter.strong()});

    /**
     * Column and row size hints for the welcome message area.
     */
    private final static int welcomeColumns = 20;

    private final static int welcomeRows = 3;

    /**
     * Bytes per spinner unit for the buffer sizes: a spinner value of 256 is stored as 256 * 1024
     * = 262144 bytes.
     */
    private final int bufferUnitBytes = 1024;

    /**
     * The configuration that populateFields copies into the widgets. It is set in the constructor
     * and replaced by refresh with a freshly built one.
     */
    private FtpConfiguration configuration;

    private final JLabel commandTimeoutLabel;
    private final IntegerSpinner commandTimeoutSpinner;
    private final JLabel commandTimeoutUnitLabel;

    private final JLabel dataTimeoutLabel;
    private final IntegerSpinner dataTimeoutSpinner;
    private final JLabel dataTimeoutUnitLabel;

    private final JLabel redirectionIpLabel;
    private final JTextField redirectionIpField;

    private final JLabel portRangeLabel;
    private final PortSpinner portRangeLowSpinner;
    private final JLabel portRangeSeparatorLabel;
    private final PortSpinner portRangeHighSpinner;

    private final JLabel welcomeMessageLabel;
    private final JTextArea welcomeMessageArea;

    private final JLabel cipherSuiteLabel;

    private final JLabel cipherFilterLabel;
    private final JComboBox cipherFilterCombo;
    private final ListPanel cipherSuitesList;

    private final JCheckBox commandNeedClientAuthBox;
    private final JCheckBox dataNeedClientAuthBox;
    private final JCheckBox blockBounceAttackBox;
    private final JCheckBox blockPasvAttackBox;
    private final JCheckBox shutdownSslBox;
    private final JCheckBox shutdownDataSslBox;

    private final JCheckBox receiveBufferSizeBox;
    private final IntegerSpinner receiveBufferSizeSpinner;
    private final JLabel receiveBufferSizeLabel;

    private final JCheckBox sendBufferSizeBox;
    private final IntegerSpinner sendBufferSizeSpinner;
    private final JLabel sendBufferSizeLabel;

    private final JCheckBox forceDataChannelEncryptionBox;

    /**
     * Every final widget is created before initLayout, which adds them to the panel, and
     * populateFields runs last so it fills widgets that are already laid out. Throws when
     * findConfiguration finds no FtpConfiguration.
     */
    public FtpConfigurationPanel(EventContext context, Configuration[]
        configurations) throws Throwable {
        super(context);

        configuration = findConfiguration(configurations);

        // Loaded separately from configuration. Its cipher suites become all the elements of the
        // cipher list, while the shown configuration only decides which of them are selected.
        FtpConfiguration defaultConfiguration = (FtpConfiguration)
            new DescriptorFactory(this.context).load().
            findConfiguration(FtpConfiguration.class);

        commandTimeoutLabel = new JLabel();
        // Timeouts are edited in whole minutes, from 0 to 999, and buildConfiguration turns them
        // into milliseconds.
        commandTimeoutSpinner = new IntegerSpinner(0L, 999L, 1L, 5L);
        commandTimeoutUnitLabel = new JLabel();

        dataTimeoutLabel = new JLabel();
        dataTimeoutSpinner = new IntegerSpinner(0L, 999L, 1L, 1L);
        dataTimeoutUnitLabel = new JLabel();

        redirectionIpLabel = new JLabel();
        redirectionIpField = new JTextField();

        portRangeLabel = new JLabel();
        // Both bounds span ports 0 to 65535. buildConfiguration reads a low bound of 0 as no range
        // at all.
        portRangeLowSpinner =
            new PortSpinner(0L, 65535L, 0);
        portRangeSeparatorLabel = new JLabel();
        portRangeHighSpinner =
            new PortSpinner(0L, 65535L, 0);

        welcomeMessageLabel = new JLabel();
        // populateFields, run at the end of the constructor, overwrites this text with the
        // configuration's welcome message.
        welcomeMessageArea =
            new JTextArea(new StringResource(this.context,
                welcomeHeaderKey).toString() + " " +
                new StringResource(this.context, welcomeFooterKey).toString(),
                welcomeRows, welcomeColumns);

        cipherSuiteLabel = new JLabel();

        cipherFilterLabel = new JLabel();
        cipherFilterCombo = new JComboBox(cipherSuiteNames);
        cipherSuitesList =
            new ListPanel(this.context, defaultConfiguration.getCipherSuites());
        new SelectionCountGuard(cipherSuitesList.getList(), this.context);

        commandNeedClientAuthBox = new JCheckBox();
        dataNeedClientAuthBox = new JCheckBox();
        blockBounceAttackBox = new JCheckBox();
        blockPasvAttackBox = new JCheckBox();
        // Starts selected, but populateFields sets it from getShutdownSsl at the end of the
        // constructor.
        shutdownSslBox = new JCheckBox("", true);
        shutdownDataSslBox = new JCheckBox();

        receiveBufferSizeBox = new JCheckBox();
        // Buffer sizes run from 64 to 1024 units of bufferUnitBytes (64 KiB to 1 MiB), in steps of
        // 64.
        receiveBufferSizeSpinner =
            new IntegerSpinner(64L, 1024L, 64L);
        receiveBufferSizeLabel = new JLabel();
        new EnablingController(receiveBufferSizeBox, receiveBufferSizeSpinner);

        sendBufferSizeBox = new JCheckBox();
        sendBufferSizeSpinner =
            new IntegerSpinner(64L, 1024L, 64L);
        sendBufferSizeLabel = new JLabel();
        new EnablingController(sendBufferSizeBox, sendBufferSizeSpinner);

        forceDataChannelEncryptionBox = new JCheckBox();

        initLayout();
        populateFields();
    }

    /**
     * Builds a new FtpConfiguration from the widgets alone; only the settings set below come from
     * the panel. The configuration field is shadowed by the local variable and left unchanged.
     */
    public FtpConfiguration buildConfiguration() {
        FtpConfiguration configuration = new FtpConfiguration();

        configuration.setWelcomeMessage(welcomeMessageArea.getText());
        configuration.setRedirectionIp(redirectionIpField.getText());
        // Minutes to milliseconds: 5 in the spinner gives 5 * 60 * 1000 = 300000.
        configuration.setCommandConnectionTimeout(
            commandTimeoutSpinner.getLongValue() * 60 * 1000);
        configuration.setDataConnectionTimeout(
            dataTimeoutSpinner.getLongValue() * 60 * 1000);

        // A low bound of 0 leaves the port range unset, whatever the high bound holds. For
        // example, 0 and 5000 give no range, while 5000 and 5100 give 5000 to 5100.
        if (portRangeLowSpinner.getIntValue() != 0) {
            configuration.setPortRange(
                new PortRange(portRangeLowSpinner.getIntValue(),
                    portRangeHighSpinner.getIntValue()));
        }

        configuration.setShutdownSsl(shutdownSslBox.isSelected());
        configuration.setShutdownDataSsl(shutdownDataSslBox.isSelected());

        configuration.setCommandNeedClientAuth(
            commandNeedClientAuthBox.isSelected());
        configuration.setDataNeedClientAuth(
            dataNeedClientAuthBox.isSelected());

        configuration.setBlockBounceAttack(blockBounceAttackBox.isSelected());
        configuration.setBlockPasvAttack(blockPasvAttackBox.isSelected());

        // Only the selected suites are kept; the unselected ones in the list came from the default
        // configuration.
        configuration.setCipherSuites(cipherSuitesList.getSelectedElements());

        // An unchecked box stores null, not 0. A checked box with 128 in the spinner stores 128 *
        // 1024 = 131072 bytes.
        configuration.setReceiveBufferSize(receiveBufferSizeBox.isSelected() ?
            new Integer(receiveBufferSizeSpinner.getIntValue() *
                bufferUnitBytes) : null);

        configuration.setSendBufferSize(sendBufferSizeBox.isSelected() ?
            new Integer(sendBufferSizeSpinner.getIntValue() *
                bufferUnitBytes) : null);

        configuration.setForceDataChannelEncryption(
            forceDataChannelEncryptionBox.isSelected());

        return configuration;
    }

    /**
     * Takes in whatever the user has edited, so the next populateFields shows those values instead
     * of the ones loaded at construction.
     */
    public void refresh() {
        configuration = buildConfiguration();
    }

    public void populateFields() {
        // Integer division drops partial minutes, so 90000 ms shows as 1.
        commandTimeoutSpinner.setLongValue(
            (configuration.getCommandConnectionTimeout()) / (60 * 1000));
        dataTimeoutSpinner.setLongValue(
            (configuration.getDataConnectionTimeout()) / (60 * 1000));
        redirectionIpField.setText(configuration.getRedirectionIp());

        // A null range shows as 0 in both spinners, which buildConfiguration reads back as no
        // range.
        PortRange portRange = configuration.getPortRange();
        portRangeLowSpinner.setIntValue(portRange != null ?
            portRange.getLowerBound() : 0);
        portRangeHighSpinner.setIntValue(portRange != null ?
            portRange.getUpperBound() : 0);

        welcomeMessageArea.setText(configuration.getWelcomeMessage());

        commandNeedClientAuthBox.setSelected(
            configuration.getCommandNeedClientAuth());
        dataNeedClientAuthBox.setSelected(
            configuration.getDataNeedClientAuth());

        blockBounceAttackBox.setSelected(configuration.getBlockBounceAttack());
        blockPasvAttackBox.setSelected(configuration.getBlockPasvAttack());

        shutdownSslBox.setSelected(configuration.getShutdownSsl());
        shutdownDataSslBox.setSelected(configuration.getShutdownDataSsl());

        cipherSuitesList.setSelectedElements(
            configuration.getCipherSuites());

        // A null size unchecks the box and sets the spinner to 1024 / 16 = 64, its minimum. A set
        // size is shown in units of 1024 bytes, truncated, so 100000 bytes shows as 97.
        receiveBufferSizeBox.setSelected(
            configuration.getReceiveBufferSize() != null);
        receiveBufferSizeSpinner.setIntValue(configuration.getReceiveBufferSize()
            != null ? configuration.getReceiveBufferSize() / bufferUnitBytes :
            bufferUnitBytes / 16);

        sendBufferSizeBox.setSelected(
            configuration.getSendBufferSize() != null);
        sendBufferSizeSpinner.setIntValue(configuration.getSendBufferSize()
            != null ? configuration.getSendBufferSize() / bufferUnitBytes :
            bufferUnitBytes / 16);

        forceDataChannelEncryptionBox.
            setSelected(configuration.isForceDataChannelEncryption());
    }

    /**
     * Only the port range is checked: low must not exceed high, so 5000 and 4000 fail while 0 and
     * 0 pass. On failure, a Notification shows the exception's message, focus moves to the
     * component the exception names, and false is returned.
     */
    public boolean validateFields() {
        try {
            ComponentVerifier.isTrue(portRangeLowSpinner.getIntValue() <=
                portRangeHighSpinner.getIntValue(), portRangeLowSpinner,
                labelKeys[24]);

            return true;
        } catch (VerificationException e) {
            new Notification(context, labelKeys[23], e.getMessage(),
                0).show();
            e.getComponent().requestFocus();

            return false;
        }
    }

    @Override
    public String toString() {
        return labelKeys[25];
    }

    /**
     * Takes the element that Algorithms.find matches against FtpConfiguration.class. If there is
     * none, it falls back to the one from DescriptorFactory; if that is null too, it throws an
     * Exception whose message is a labelKeys entry. It reads the inherited context, so it can only
     * run after super(context).
     */
    private FtpConfiguration findConfiguration(Configuration[]
        configurations) throws Throwable {
        FtpConfiguration ftpConfiguration =
            (FtpConfiguration) Algorithms.find(configurations,
                new Instance(FtpConfiguration.class));
        if (ftpConfiguration == null) {
            ftpConfiguration = (FtpConfiguration)
                new DescriptorFactory(context).load()
                .findConfiguration(FtpConfiguration.class);
        }

        if (ftpConfiguration == null) {
            throw new Exception(labelKeys[21]);
        }

        return ftpConfiguration;
    }

    /**
     * Each widget's text is looked up through StringResource in the panel's context, using the
     * labelKeys index it is paired with here. The port range separator gets a trailing space.
     */
    private void setLabelTexts() {

        commandTimeoutLabel.setText(new StringResource(
            context, labelKeys[11]).toString());
        commandTimeoutUnitLabel.setText(new StringResource(
            context, labelKeys[15]).toString());

        dataTimeoutLabel.setText(new StringResource(context,
            labelKeys[19]).toString());
        dataTimeoutUnitLabel.setText(new StringResource(
            context, labelKeys[8]).toString());

        redirectionIpLabel.setText(new StringResource(context,
            labelKeys[12]).toString());

        portRangeLabel.setText(new StringResource(context,
            labelKeys[20]).toString());
        portRangeSeparatorLabel.setText(new StringResource(
            context, labelKeys[7]).toString() + " ");

        welcomeMessageLabel.setText(new StringResource(context,
            labelKeys[1]).toString());

        commandNeedClientAuthBox.setText(new StringResource(
            context, labelKeys[14]).toString());
        dataNeedClientAuthBox.
            setText(new StringResource(context, labelKeys[18]).toString());
        blockBounceAttackBox.
            setText(new StringResource(context, labelKeys[6]).toString());
        blockPasvAttackBox.setText(new StringResource(
            context, labelKeys[13]).toString());
        shutdownSslBox.
            setText(new StringResource(context, labelKeys[9]).toString());
        shutdownDataSslBox.
            setText(new StringResource(context, labelKeys[5]).toString());

        cipherSuiteLabel.setText(new StringResource(context,
            labelKeys[0]).toString());
        cipherFilterLabel.setText(new StringResource(context,
            labelKeys[3]).toString());

        receiveBufferSizeBox.
            setText(new StringResource(context, labelKeys[17]).toString());
        receiveBufferSizeLabel.setText(new StringResource(
            context, labelKeys[10]).toString());

        sendBufferSizeBox.setText(new StringResource(
            context, labelKeys[2]).toString());
        sendBufferSizeLabel.setText(new StringResource(
            context, labelKeys[4]).toString());

        forceDataChannelEncryptionBox.setText(new StringResource(
            context, labelKeys[16]).toString());
    }

    /**
     * Registers the combo listener first, then puts the options panel in a scroll pane under the
     * BorderLayout constraint from labelKeys. The label texts are set last, after the widgets are
     * already added.
     */
    private void initLayout() {
        addListeners();

        setLayout(new BorderLayout());
        add(new JScrollPane(createOptionsPanel()), labelKeys[22]);
        setBorder(UITools.createRecommendedBorder());

        setLabelTexts();
    }

    /**
     * MigLayout places components in the order they are added, so the add order below is the row
     * order. The constraint strings come from labelKeys, and the same entry is reused for widgets
     * in the same position, such as the timeout, redirection and port labels.
     */
    private JPanel createOptionsPanel() {
        JPanel panel = new JPanel(new MigLayout("", labelKeys[26],
            labelKeys[31]));

        panel.add(commandTimeoutLabel, labelKeys[27]);
        panel.add(commandTimeoutSpinner, labelKeys[29]);
        panel.add(commandTimeoutUnitLabel, labelKeys[33]);

        panel.add(dataTimeoutLabel, labelKeys[27]);
        panel.add(dataTimeoutSpinner, labelKeys[29]);
        panel.add(dataTimeoutUnitLabel, labelKeys[33]);

        panel.add(sendBufferSizeBox);
        panel.add(sendBufferSizeSpinner, labelKeys[29]);
        panel.add(sendBufferSizeLabel, labelKeys[33]);

        panel.add(receiveBufferSizeBox);
        panel.add(receiveBufferSizeSpinner, labelKeys[29]);
        panel.add(receiveBufferSizeLabel, labelKeys[33]);

        panel.add(redirectionIpLabel, labelKeys[27]);
        panel.add(redirectionIpField, labelKeys[34]);

        panel.add(portRangeLabel, labelKeys[27]);
        panel.add(portRangeLowSpinner, labelKeys[28]);
        panel.add(portRangeSeparatorLabel);
        panel.add(portRangeHighSpinner, labelKeys[33]);

        panel.add(welcomeMessageLabel, labelKeys[32]);
        panel.add(new JScrollPane(welcomeMessageArea), labelKeys[34]);

        panel.add(cipherSuiteLabel, labelKeys[30]);
        panel.add(cipherFilterLabel, labelKeys[27]);
        panel.add(cipherFilterCombo, labelKeys[33]);
        cipherSuitesList.setBorder(null);
        panel.add(cipherSuitesList, labelKeys[30]);

        panel.add(forceDataChannelEncryptionBox, labelKeys[35]);
        panel.add(commandNeedClientAuthBox, labelKeys[35]);
        panel.add(dataNeedClientAuthBox, labelKeys[35]);
        panel.add(blockBounceAttackBox, labelKeys[35]);
        panel.add(blockPasvAttackBox, labelKeys[35]);
        panel.add(shutdownSslBox, labelKeys[35]);
        panel.add(shutdownDataSslBox, labelKeys[35]);

        return panel;
    }

    private void addListeners() {
        cipherFilterCombo.addItemListener(new ComboItemListener(this));
    }

    /**
     * Runs the filter mapped to the combo's current item over every cipher suite in the list and
     * makes its result the new selection, replacing the previous one. The filter only changes
     * which suites are selected; the list elements stay the same.
     */
    private void applyCipherFilter() {
        String cipherFilterSelection = cipherFilterCombo.getSelectedItem().toString();
        SSLCipherFilter cipherFilter = cipherFilters.get(cipherFilterSelection);
        String[] cipherSuites = cipherFilter.apply(
            cipherSuitesList.getElements());

        cipherSuitesList.setSelectedElements(cipherSuites);
    }

    /**
     * Package-level entry point to the private applyCipherFilter, for classes in this package that
     * hold a panel.
     */
    static void handleCipherFilterChange(FtpConfigurationPanel panel) {
        panel.applyCipherFilter();
    }

    // First step of decoding a string constant; a single character is masked on its own.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // A single-character input is masked here and then again by decode at index 0.
        if (chars.length == 1) {
            chars[0] ^= 0x26;
        }
        return chars;
    }

    // Decodes a string constant with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // i % 5 picks the key, so the key sequence restarts every five characters.
            switch (i % 5) {
                case 0:
                    key = 42;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 71;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 38;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded constants share one String instance.
        return new String(chars).intern();
    }
}
