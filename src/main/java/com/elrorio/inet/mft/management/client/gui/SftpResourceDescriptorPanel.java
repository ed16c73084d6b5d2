/*
 * Edits an SFTP resource descriptor as a form with name, host, port and timeout, username and
 * password or a key-auth check box, an optional key from a supplied list, an optional time to live
 * and an optional log directory, plus a button bound to an SftpConnectAction. getDescriptor builds
 * a new SftpResourceDescriptor from the widget state, and setDescriptor does the reverse,
 * converting the spinners' minutes to and from milliseconds. The constructor must create every
 * widget before initLabels, initControllers and layoutComponents run, because those methods use
 * all of them. Displayed text, layout constraints and validation messages are all taken by index
 * from the static labels array.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.SftpResourceDescriptor;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.DisablingController;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

final class SftpResourceDescriptorPanel extends ContextPanel implements ResourceEditor {

    private static final int DEFAULT_PORT = 22;
    /**
     * Converts between the minutes shown in the timeout and time-to-live spinners and the
     * milliseconds stored in descriptors.
     */
    private static final long MILLIS_PER_MINUTE = 60 * 1000L;

    private final JLabel nameLabelMarked = new MarkedLabel();
    private final JTextField nameField = new JTextField();
    private final JLabel hostLabel;
    private final JTextField hostField;
    private final JLabel portLabel;
    private final PortSpinner portSpinner;

    private final JLabel usernameLabel;
    private final JTextField usernameField;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JCheckBox keyCheckBox;
    private final JComboBox keyComboBox;
    private final JCheckBox keyAuthCheckBox;

    private final JLabel timeoutLabel;
    private final IntegerSpinner timeoutSpinner;
    private final JLabel timeoutUnitLabel;
    private final JButton browseButton;
    private final JCheckBox logDirCheckBox;
    private final JTextField logDirField;
    private final JButton logDirBrowseButton;
    private final JCheckBox ttlCheckBox;
    private final IntegerSpinner ttlSpinner;
    private final JLabel ttlLabel;

    /**
     * Indexed by position throughout the class, so entries must not be reordered or removed; some
     * are resource keys for StringResource, and others are used as is for layout constraints or
     * messages.
     */
    private static final String[] labels = new String[]{
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    /**
     * editable affects only the name field; every other widget stays editable.
     */
    public SftpResourceDescriptorPanel(EventContext context, String[] keys, boolean editable) {
        super(context);

        nameField.setEditable(editable);
        hostLabel = new MarkedLabel();
        hostField = new JTextField(20);
        portLabel = new JLabel();
        // Ports are limited to 1 through 65535 and start at the standard SFTP port.
        portSpinner = new PortSpinner(1, 65535, DEFAULT_PORT);

        keyCheckBox = new JCheckBox();
        keyComboBox = new JComboBox(keys);

        // Without any keys the key option cannot be ticked, which also makes setDescriptor skip
        // restoring a key.
        if(keys.length == 0)
        {
             keyCheckBox.setEnabled(false);
             keyComboBox.setEnabled(false);
        }

        usernameLabel = new MarkedLabel();
        usernameField = new JTextField(20);
        passwordLabel = new JLabel();
        passwordField = new JPasswordField(20);
        keyAuthCheckBox = new JCheckBox();
        keyAuthCheckBox.setSelected(false);
        timeoutLabel = new JLabel();
        timeoutSpinner = new IntegerSpinner(0, 60, 1, 1);
        timeoutUnitLabel = new JLabel();
        browseButton = new JButton(new SftpConnectAction(this.context, this));

        logDirCheckBox = new JCheckBox();
        logDirField = new JTextField(10);
        // The first character of the second resource is passed to BrowseAction, so that resource
        // must resolve to non-empty text.
        logDirBrowseButton = new JButton(new BrowseAction(
            new StringResource(this.context, labels[18]).toString(),
            new StringResource(this.context, labels[19]).toString().charAt(0),
            createFileChooser(), logDirField
        ));
        ttlCheckBox = new JCheckBox();
        ttlSpinner = new IntegerSpinner(1, 120, 1, 10);
        ttlLabel = new JLabel();

        new EnablingController(ttlCheckBox, ttlSpinner);
        initLabels();
        initControllers();
        layoutComponents();
    }

    /**
     * Builds a panel whose name cannot be edited and then fills it; layoutComponents has already
     * ticked the time-to-live box, so the descriptor's value overrides that default.
     */
    public SftpResourceDescriptorPanel(EventContext context, String[] keys, SftpResourceDescriptor descriptor) {
        this(context, keys, false);
        setDescriptor(descriptor);
    }

    /**
     * Reports whether setDescriptor can accept the descriptor without a ClassCastException.
     */
    public boolean supports(ResourceDescriptor descriptor) {
        return descriptor instanceof SftpResourceDescriptor;
    }

    public ResourceDescriptor getDescriptor() {
        // A ticked key-auth box sends null for username and password, and unticked key,
        // log-directory and time-to-live boxes send null for those values. Spinner minutes become
        // milliseconds: a timeout of 5 gives 300000, and a time to live of 10 gives 600000.
        return new SftpResourceDescriptor(
            nameField.getText(), hostField.getText(), portSpinner.getIntValue(),
            keyAuthCheckBox.isSelected() ? null : usernameField.getText(),
            keyAuthCheckBox.isSelected() ? null : new String(passwordField.getPassword()),
            keyAuthCheckBox.isSelected(),
            timeoutSpinner.getLongValue() * MILLIS_PER_MINUTE,
            keyCheckBox.isSelected() ? keyComboBox.getSelectedItem().toString() : null,
            logDirCheckBox.isSelected() ? logDirField.getText() : null,
            ttlCheckBox.isSelected() ? new Long(ttlSpinner.getLongValue() * MILLIS_PER_MINUTE) : null
        );
    }

    public void setDescriptor(ResourceDescriptor descriptor) {
        // Any other descriptor type makes this cast throw ClassCastException.
        SftpResourceDescriptor sftpResourceDescriptor = (SftpResourceDescriptor) descriptor;
        nameField.setText(sftpResourceDescriptor.getName());
        hostField.setText(sftpResourceDescriptor.getHost());
        portSpinner.setIntValue(sftpResourceDescriptor.getPort());
        // When the descriptor is not using credentials, its username and password are shown and
        // enabled; ClientFlags.enabled then still ticks the key-auth box.
        if(!sftpResourceDescriptor.getUsingCredentials())
        {
            usernameField.setText(sftpResourceDescriptor.getUsername());
            passwordField.setText(sftpResourceDescriptor.getPassword());
            keyAuthCheckBox.setSelected(false);
            usernameField.setEnabled(true);
            passwordField.setEnabled(true);
            if(ClientFlags.enabled)
            {
                keyAuthCheckBox.setSelected(true);
            }
        }
        else
        {
            keyAuthCheckBox.setSelected(true);
        }
        // Integer division truncates, so 90000 ms shows as 1 minute.
        timeoutSpinner.setLongValue(sftpResourceDescriptor.getTimeout() / MILLIS_PER_MINUTE);

        // A key is restored only if keys were supplied and the descriptor names a valid one;
        // otherwise the key box keeps its current state.
        if(keyCheckBox.isEnabled() && StringTools.isValidString(sftpResourceDescriptor.getKey()))
        {
            keyCheckBox.setSelected(true);
            keyComboBox.setSelectedItem(sftpResourceDescriptor.getKey());
        }
        String logDirectory = sftpResourceDescriptor.getLogDirectory();
        // The log-directory box is ticked only for a valid string, but the field receives the text
        // either way.
        logDirCheckBox.setSelected(StringTools.isValidString(logDirectory));
        logDirField.setText(logDirectory);

        // A null time to live clears the box and resets the spinner to 1 minute.
        ttlCheckBox.setSelected(sftpResourceDescriptor.getTimeToLive() != null);
        ttlSpinner.setLongValue(
            sftpResourceDescriptor.getTimeToLive() != null ?
            sftpResourceDescriptor.getTimeToLive().longValue() / MILLIS_PER_MINUTE : 1
        );
        // Asks Swing to lay the panel out again after the values change.
        revalidate();
    }

    /**
     * Checks the fields in order and stops at the first empty one: name, host, username unless key
     * auth is ticked, then the log directory if its box is ticked.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(nameField, labels[23]);
            ComponentVerifier.notEmpty(hostField, labels[22]);

            if (!keyAuthCheckBox.isSelected()) {
                ComponentVerifier.notEmpty(usernameField, labels[26]);
            }

            if(logDirCheckBox.isSelected()) {
                ComponentVerifier.notEmpty(logDirField, labels[24]);
            }
            return true;
        } catch (VerificationException e) {
            // The failure is shown as a notification, and focus moves to the offending field
            // before false is returned.
            new Notification(context, labels[25], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    @Override
    public String toString() {
        // Returns the entry directly instead of resolving it through StringResource.
        return labels[20];
    }

    private JFileChooser createFileChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(context, labels[21]).toString());
        // Only directories can be chosen, since the result fills the log-directory field.
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return fileChooser;
    }

    private void initLabels() {
        nameLabelMarked.setText(new StringResource(context, labels[3]).toString());
        hostLabel.setText(new StringResource(context, labels[6]).toString());
        portLabel.setText(new StringResource(context, labels[8]).toString());
        usernameLabel.setText(new StringResource(context, labels[1]).toString());
        passwordLabel.setText(new StringResource(context, labels[0]).toString());
        timeoutLabel.setText(new StringResource(context, labels[11]).toString());
        timeoutUnitLabel.setText(new StringResource(context, labels[7]).toString());
        keyAuthCheckBox.setText(new StringResource(context, labels[10]).toString());
        keyCheckBox.setText(new StringResource(context, labels[5]).toString());
        logDirCheckBox.setText(new StringResource(context, labels[9]).toString());
        ttlCheckBox.setText(new StringResource(context, labels[4]).toString());
        ttlLabel.setText(new StringResource(context, labels[2]).toString());
    }

    private void initControllers() {
        // keyComboBox is registered with both this controller and the key check box's
        // EnablingController.
        new DisablingController(keyAuthCheckBox, new JComponent[]{
            usernameField, passwordField,
            keyComboBox
        });
        new EnablingController(keyCheckBox, keyComboBox);
        new EnablingController(logDirCheckBox, logDirField, logDirBrowseButton);
    }

    private void layoutComponents() {
        setLayout(new BorderLayout());
        // The scrollable form and the button panel are placed using entries 28 and 27 of labels as
        // their BorderLayout constraint strings.
        add(new JScrollPane(createFormPanel()), labels[28]);
        add(createButtonPanel(), labels[27]);
    }

    private JPanel createFormPanel() {
        // MigLayout takes entries 14 and 13 as column and row constraints. Components are added as
        // label-field pairs, with entry 15 for most fields, 12 for port and key, and 17 for the
        // composite rows and the browse button.
        JPanel formPanel = new JPanel(new MigLayout("", labels[14], labels[13]));
        formPanel.add(nameLabelMarked);
        formPanel.add(nameField, labels[15]);
        formPanel.add(hostLabel);
        formPanel.add(hostField, labels[15]);
        formPanel.add(portLabel);
        formPanel.add(portSpinner, labels[12]);
        formPanel.add(timeoutLabel);
        formPanel.add(UITools.createPanel(new JComponent[]{timeoutSpinner, timeoutUnitLabel}), labels[17]);
        formPanel.add(usernameLabel);
        formPanel.add(usernameField, labels[15]);
        formPanel.add(passwordLabel);
        formPanel.add(passwordField, labels[15]);
        formPanel.add(keyCheckBox);
        formPanel.add(keyComboBox, labels[12]);
        // New panels start with time to live ticked; setDescriptor may change this afterwards.
        ttlCheckBox.setSelected(true);
        formPanel.add(ttlCheckBox);
        formPanel.add(UITools.createPanel(new JComponent[]{ttlSpinner, ttlLabel}), labels[17]);
        formPanel.add(logDirCheckBox);
        formPanel.add(logDirField, labels[16]);
        formPanel.add(logDirBrowseButton, labels[17]);
        formPanel.add(keyAuthCheckBox);
        return formPanel;
    }

    private JPanel createButtonPanel() {
        JPanel buttonPanel = UITools.createButtonsPanel(new JButton[]{browseButton}, 2);
        // Leaves a 12-pixel gap above the single button.
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return buttonPanel;
    }

    /**
     * Only a one-character input is changed, by XOR with one mask; decodeString then XORs each
     * character with a mask chosen by index modulo 5 and interns the result.
     */
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= 60;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for(int i = 0; i < chars.length; i++) {
            char c = chars[i];
            switch(i % 5) {
                case 0: c ^= 38; break;
                case 1: c ^= 9; break;
                case 2: c ^= 28; break;
                case 3: c ^= 71; break;
                default: c ^= 60;
            }
            chars[i] = c;
        }
        return new String(chars).intern();
    }

}
