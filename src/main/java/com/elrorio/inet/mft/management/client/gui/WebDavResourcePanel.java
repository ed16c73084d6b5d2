/*
 * Edits the connection settings of a WebDAV resource. The form has fields for name, host, port,
 * path, domain, username and password, checkboxes for SSL, anonymous access and logging, a log
 * directory with a browse button, and a connection-test button. getDescriptor builds a new
 * descriptor from the current field values, and setDescriptor copies an existing descriptor back
 * into the fields. isCorrect checks the required fields and reports the first one that is missing.
 * Two controllers link checkbox state to the other controls: the anonymous box governs the
 * credential fields, and the log box governs the directory field and its browse button. Label
 * texts, validation messages and layout constraints all come from one key table.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.WebDavResourceDescriptor;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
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
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

final class WebDavResourcePanel extends ContextPanel implements ResourceEditor {

    /**
     * The port spinner starts at this value and accepts values from 1 to 65535.
     */
    private static final int DEFAULT_PORT = 80;
    /**
     * Marked labels are used for name, host and username, which are the fields isCorrect requires
     * (username only when anonymous is off).
     */
    private final JLabel nameLabel = new MarkedLabel();
    private final JTextField nameField = new JTextField(20);
    private final JLabel hostLabel;
    private final JTextField hostField;
    private final JLabel portLabel;
    private final PortSpinner portSpinner;
    private final JLabel pathLabel;
    private final JTextField pathField;
    private final JLabel domainLabel;
    private final JTextField domainField;
    private final JLabel usernameLabel;
    private final JTextField usernameField;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JCheckBox sslCheckBox;
    private final JCheckBox anonymousCheckBox;
    private final JButton testButton;
    private final JCheckBox logCheckBox;
    private final JTextField logDirectoryField;
    private final JButton logBrowseButton;

    /**
     * Entries are used by index. Entries 0–6 are MigLayout constraints, 7 is the chooser title,
     * 8–17 are label texts, 18–22 are validation keys and the notification title, 23 is the
     * display text, 24–25 are BorderLayout regions, and 26–27 are the browse mnemonic and button
     * text.
     */
    private static final String[] resourceKeys = {decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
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
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))};

    public WebDavResourcePanel(EventContext context, boolean nameEditable) {
        super(context);

        // The second constructor passes false, so the name of an existing resource cannot be
        // edited.
        nameField.setEditable(nameEditable);
        hostLabel = new MarkedLabel();
        hostField = new JTextField(20);
        portLabel = new JLabel();
        portSpinner = new PortSpinner(1L, 65535L, DEFAULT_PORT);
        pathLabel = new JLabel();
        pathField = new JTextField(20);
        domainLabel = new JLabel();
        domainField = new JTextField(20);
        usernameLabel = new MarkedLabel();
        usernameField = new JTextField(20);
        passwordLabel = new JLabel();
        passwordField = new JPasswordField(20);
        sslCheckBox = new JCheckBox();
        sslCheckBox.setSelected(false);
        anonymousCheckBox = new JCheckBox();
        anonymousCheckBox.setSelected(false);
        // The connect action is given this panel as its source.
        testButton = new JButton(new WebDavConnectAction(this.context, this));
        logCheckBox = new JCheckBox();
        logDirectoryField = new JTextField(10);
        // The mnemonic is the first character of the resolved string, so that string must not be
        // empty.
        logBrowseButton = new JButton(
                new BrowseAction(new StringResource(this.context, resourceKeys[27]).toString(),
                        new StringResource(this.context, resourceKeys[26]).toString().charAt(0),
                        this.createFileChooser(), logDirectoryField));

        // Controllers are bound and layout is built only after every component exists, because
        // both steps reference the fields created above.
        this.applyLabels();
        this.bindControllers();
        this.layoutComponents();
    }

    public WebDavResourcePanel(EventContext context, WebDavResourceDescriptor resource) {
        // The chained constructor builds the form with the name locked, and then the resource's
        // values are loaded into it.
        this(context, false);
        this.setDescriptor(resource);
    }

    public boolean supports(ResourceDescriptor resourceDescriptor) {
        return (resourceDescriptor instanceof WebDavResourceDescriptor);
    }

    public ResourceDescriptor getDescriptor() {
        // When anonymous is ticked, username and password become null. When logging is off, the
        // log directory becomes null. The path comes from getPath rather than the raw field text.
        return new WebDavResourceDescriptor(
                nameField.getText(),
                hostField.getText(),
                portSpinner.getIntValue(),
                this.getPath(),
                domainField.getText(),
                anonymousCheckBox.isSelected() ? null : usernameField.getText(),
                anonymousCheckBox.isSelected() ? null : new String(passwordField.getPassword()),
                sslCheckBox.isSelected(),
                anonymousCheckBox.isSelected(),
                logCheckBox.isSelected() ? logDirectoryField.getText() : null);
    }

    public void setDescriptor(ResourceDescriptor resourceDescriptor) {
        // The cast requires a WebDavResourceDescriptor, so callers should check supports first;
        // any other type throws ClassCastException.
        final WebDavResourceDescriptor resource = (WebDavResourceDescriptor) resourceDescriptor;
        nameField.setText(resource.getName());
        hostField.setText(resource.getHost());
        portSpinner.setIntValue(resource.getPort());
        pathField.setText(resource.getPath());
        domainField.setText(resource.getDomain());
        // When getUsingCredentials is false, the username and password are copied in and the
        // fields enabled with anonymous cleared. When it is true, only the anonymous box is
        // ticked, and the credential fields keep whatever text they already had.
        if (!resource.getUsingCredentials()) {
            usernameField.setText(resource.getUsername());
            passwordField.setText(resource.getPassword());
            anonymousCheckBox.setSelected(false);
            usernameField.setEnabled(true);
            passwordField.setEnabled(true);
            if (ControlFlags.flag) {
                anonymousCheckBox.setSelected(true);
            }
        }
        else {
            anonymousCheckBox.setSelected(true);
        }
        sslCheckBox.setSelected(resource.getUseSsl());
        final String logDirectory = resource.getLogDirectory();
        // The log box is ticked only when the stored directory passes isValidString. The field
        // text is set either way.
        logCheckBox.setSelected(StringTools.isValidString(logDirectory));
        logDirectoryField.setText(logDirectory);

        // revalidate asks Swing to lay the panel out again after its contents change.
        this.revalidate();
    }

    public boolean isCorrect() {
        try {
            // The checks run in order and stop at the first failure. For example, a filled name
            // with an empty host fails on key 20: a notification titled by key 21 shows the
            // message, the host field takes focus, and false is returned.
            ComponentVerifier.notEmpty(nameField, resourceKeys[19]);
            ComponentVerifier.notEmpty(hostField, resourceKeys[20]);
            if (!anonymousCheckBox.isSelected()) {
                ComponentVerifier.notEmpty(usernameField, resourceKeys[22]);
            }
            if (logCheckBox.isSelected()) {
                ComponentVerifier.notEmpty(logDirectoryField, resourceKeys[18]);
            }
        } catch (VerificationException e) {
            new Notification(this.context, resourceKeys[21], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The table entry itself is returned as the display text, without a StringResource lookup.
        return resourceKeys[23];
    }

    private JFileChooser createFileChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(this.context, resourceKeys[7]).toString());
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return fileChooser;
    }

    private void applyLabels() {
        nameLabel.setText(new StringResource(this.context, resourceKeys[17]).toString());
        hostLabel.setText(new StringResource(this.context, resourceKeys[15]).toString());
        portLabel.setText(new StringResource(this.context, resourceKeys[9]).toString());
        pathLabel.setText(new StringResource(this.context, resourceKeys[16]).toString());
        domainLabel.setText(new StringResource(this.context, resourceKeys[13]).toString());
        usernameLabel.setText(new StringResource(this.context, resourceKeys[14]).toString());
        passwordLabel.setText(new StringResource(this.context, resourceKeys[11]).toString());
        sslCheckBox.setText(new StringResource(this.context, resourceKeys[12]).toString());
        anonymousCheckBox.setText(new StringResource(this.context, resourceKeys[10]).toString());
        logCheckBox.setText(new StringResource(this.context, resourceKeys[8]).toString());
    }

    private void bindControllers() {
        // The controller instances are not stored.
        new DisablingController(anonymousCheckBox, new JComponent[]{usernameField, passwordField});
        new EnablingController(logCheckBox, logDirectoryField, logBrowseButton);
    }

    private void layoutComponents() {
        this.setLayout(new BorderLayout());
        // The fields panel is wrapped in a scroll pane so a small window can still reach every
        // row. Its BorderLayout region is key 25, and the button row's region is key 24.
        this.add(new JScrollPane(this.createFieldsPanel()), resourceKeys[25]);
        this.add(this.createButtonPanel(), resourceKeys[24]);
    }

    private JPanel createFieldsPanel() {
        // The layout constraints are empty, and the column and row constraints come from keys 2
        // and 1. Labels and fields are added in pairs: text fields use constraint 5, while the
        // spinner and the browse button use 6.
        final JPanel panel = new JPanel(new MigLayout("", resourceKeys[2], resourceKeys[1]));
        panel.add(nameLabel);
        panel.add(nameField, resourceKeys[5]);
        panel.add(hostLabel);
        panel.add(hostField, resourceKeys[5]);
        panel.add(portLabel);
        panel.add(portSpinner, resourceKeys[6]);
        panel.add(pathLabel);
        panel.add(pathField, resourceKeys[5]);
        panel.add(domainLabel);
        panel.add(domainField, resourceKeys[5]);
        panel.add(usernameLabel);
        panel.add(usernameField, resourceKeys[5]);
        panel.add(passwordLabel);
        panel.add(passwordField, resourceKeys[5]);
        panel.add(logCheckBox);
        panel.add(logDirectoryField, resourceKeys[4]);
        panel.add(logBrowseButton, resourceKeys[6]);
        // The two trailing checkboxes take their own constraints, entries 0 and 3.
        panel.add(sslCheckBox, resourceKeys[0]);
        panel.add(anonymousCheckBox, resourceKeys[3]);
        return panel;
    }

    private JPanel createButtonPanel() {
        // The test button sits in its own row, with a 12-pixel gap above it.
        final JPanel panel = UITools.createButtonsPanel(new JButton[]{testButton}, 2);
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }

    private String getPath() {
        final boolean localFlag = ControlFlags.flag;
        String path = pathField.getText();
        while (path.startsWith("")) {
            path = path.substring(1, path.length());
            if (localFlag) {
                break;
            }
        }
        return path;
    }

    /**
     * The mask is applied only when the input is exactly one character long. Longer inputs are
     * returned unchanged.
     */
    private static char[] decodeChars(final String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6B;
        }
        return chars;
    }

    // Decodes an obfuscated string with a repeating five-value XOR key.
    private static String decodeString(final char[] chars) {
        int end = chars.length;
        // The key cycles with index % 5; for example, index 4 gives key 107 and index 6 gives key
        // 71.
        for (int index = 0; end > index; ++index) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 104;
                    break;
                case 1:
                    key = 71;
                    break;
                case 2:
                    key = 30;
                    break;
                case 3:
                    key = 109;
                    break;
                default:
                    key = 107;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interning returns the pooled instance, so equal results share one String object.
        return new String(chars).intern();
    }
}
