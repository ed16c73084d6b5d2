/*
 * Shows and edits the failover service settings: an on/off switch, the manager connection (host,
 * port, timeout in seconds, password with confirmation), an optional substitution text and a
 * force-start flag. The constructor fills the form from a FailoverServiceConfiguration, and
 * getConfiguration rebuilds one from the current widget state. Callers can run verifyInput, which
 * throws on the first bad field, or verifySubstitution, which reports the problem itself. Every
 * label text, layout constraint and message key is taken by index from the resourceKeys table at
 * the bottom of the class.
 */
package com.elrorio.inet.mft.management.client.gui.settings;

import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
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

import java.awt.BorderLayout;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class FailoverPanel extends ContextPanel {

    /**
     * Converts between the timeout spinner, which counts whole seconds, and the milliseconds
     * stored in ManagerConfiguration.
     */
    private final static long SECOND_MILLIS = 1000;
    private final JCheckBox enabledBox = new JCheckBox();
    private final JLabel hostLabel = new MarkedLabel();
    private final JTextField host = new JTextField();
    private final JLabel portLabel = new JLabel();
    private final PortSpinner port = new PortSpinner();
    private final JLabel timeoutLabel = new JLabel();
    private final IntegerSpinner timeout = new IntegerSpinner(1L, 60L, 1L);
    private final JLabel passwordLabel = new MarkedLabel();
    private final JPasswordField password = new JPasswordField();
    private final JLabel confirmPasswordLabel = new MarkedLabel();
    private final JPasswordField confirmPassword = new JPasswordField();
    private final JCheckBox substitutionEnabled = new JCheckBox();
    private final JTextField substitution = new JTextField();
    private final JCheckBox forceStart = new JCheckBox();
    /**
     * Assigned in the constructor, not inline, because its RunTaskAction needs the context and
     * this panel.
     */
    private final JButton actionButton;


    public FailoverPanel(EventContext context, FailoverServiceConfiguration configuration) {
        super(context);
        // The button must exist before buildLayout, because buildLayout passes it to
        // DisablingController and to the button panel.
        actionButton = new JButton(new RunTaskAction(context, this));
        localizeLabels();
        buildLayout();
        // The configuration is loaded last, so its checkbox changes happen after the controllers
        // from buildLayout are attached.
        loadConfiguration(configuration);
    }


    public FailoverServiceConfiguration getConfiguration() {
        // The enabled and force-start flags are read straight from their boxes. The manager part
        // and the substitution go through the two getters below.
        return new FailoverServiceConfiguration(getManagerConfiguration(), getSubstitution(), enabledBox.isSelected(), forceStart.isSelected());
    }


    public String getSubstitution() {
        // Returns an empty string when the box is unchecked, even if the text field still holds
        // text, so hidden text is never saved.
        return substitutionEnabled.isSelected() ? substitution.getText() : "";
    }

    public boolean isForceStart() {
        return forceStart.isSelected();
    }

    public ManagerConfiguration getManagerConfiguration() {
        // Seconds become milliseconds here, for example 5 becomes 5000. The password chars are
        // turned into a String, and the final flag is always false from this panel.
        return new ManagerConfiguration(host.getText(), port.getIntValue(), new String(password.getPassword()), timeout.getIntValue() * SECOND_MILLIS, false);
    }


    /**
     * Only the substitution is checked. On failure the message is shown in a Notification, focus
     * moves to the field that failed and false is returned, so the caller doesn't need to catch
     * anything.
     */
    public boolean verifySubstitution() {
        try {
            if (substitutionEnabled.isSelected()) {
                ComponentVerifier.notEmpty(substitution, resourceKeys[4]);
            }
            return true;
        } catch (VerificationException e) {
            new Notification(context, resourceKeys[6], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }


    /**
     * Stops at the first failing check, in this order: host, password, matching confirmation, then
     * substitution if it is enabled. The VerificationException carries the message and the
     * component for the caller to report.
     */
    public void verifyInput() throws VerificationException {
        ComponentVerifier.notEmpty(host, resourceKeys[3]);
        ComponentVerifier.notEmpty(password, resourceKeys[2]);
        // A mismatch is reported against the password field with the same key as an empty
        // password, so both cases give the same message.
        ComponentVerifier.isTrue(Arrays.equals(password.getPassword(), confirmPassword.getPassword()), password, resourceKeys[2]);
        if (substitutionEnabled.isSelected()) {
            ComponentVerifier.notEmpty(substitution, resourceKeys[4]);
        }
    }


    @Override
    public String toString() {
        return new StringResource(context, resourceKeys[5]).toString();
    }


    private void loadConfiguration(FailoverServiceConfiguration configuration) {
        enabledBox.setSelected(configuration.isEnabled());
        host.setText(configuration.getManagerConfiguration().getHost());
        port.setIntValue(configuration.getManagerConfiguration().getPort());
        // Integer division truncates to whole seconds, so a stored 2500 ms shows as 2.
        timeout.setLongValue(configuration.getManagerConfiguration().getConnectionTimeout() / SECOND_MILLIS);
        password.setText(configuration.getManagerConfiguration().getPassword());
        // Both fields get the same stored password, so an unchanged form passes the confirmation
        // check.
        confirmPassword.setText(configuration.getManagerConfiguration().getPassword());
        // The substitution box is checked only when StringTools.isValidString accepts the stored
        // text. The text is set either way.
        substitutionEnabled.setSelected(StringTools.isValidString(configuration.getSubstitution()));
        substitution.setText(configuration.getSubstitution());
        forceStart.setSelected(configuration.isForceStart());
    }


    private void localizeLabels() {
        // Each widget text is looked up through StringResource in this panel's context. The keys
        // come from resourceKeys.
        enabledBox.setText(new StringResource(context, resourceKeys[10]).toString());
        hostLabel.setText(new StringResource(context, resourceKeys[8]).toString());
        portLabel.setText(new StringResource(context, resourceKeys[13]).toString());
        timeoutLabel.setText(new StringResource(context, resourceKeys[9]).toString());
        passwordLabel.setText(new StringResource(context, resourceKeys[11]).toString());
        confirmPasswordLabel.setText(new StringResource(context, resourceKeys[7]).toString());
        substitutionEnabled.setText(new StringResource(context, resourceKeys[12]).toString());
        forceStart.setText(new StringResource(context, resourceKeys[14]).toString());
    }


    private void buildLayout() {
        // The controllers are created before the widgets are placed. They tie actionButton to
        // enabledBox and the substitution field to its checkbox.
        new DisablingController(enabledBox, actionButton);
        new EnablingController(substitutionEnabled, substitution);

        setLayout(new BorderLayout());
        // The second argument is the BorderLayout position, taken from the resource table.
        add(createFormPanel(), resourceKeys[1]);
        add(createButtonPanel(), resourceKeys[0]);
    }


    private JPanel createFormPanel() {
        // The MigLayout column and row constraints come from the table. Each add below passes a
        // cell constraint from the same table.
        JPanel body = new JPanel(new MigLayout("", resourceKeys[19], resourceKeys[22]));
        body.add(enabledBox, resourceKeys[17]);
        body.add(hostLabel);
        body.add(host, resourceKeys[21]);
        body.add(portLabel);
        body.add(port, resourceKeys[15]);
        body.add(timeoutLabel);
        body.add(timeout, resourceKeys[15]);
        body.add(passwordLabel);
        body.add(password, resourceKeys[21]);
        body.add(confirmPasswordLabel);
        body.add(confirmPassword, resourceKeys[21]);
        body.add(substitutionEnabled, resourceKeys[16]);
        body.add(substitution, resourceKeys[18]);
        body.add(forceStart, resourceKeys[20]);

        return body;
    }


    private JPanel createButtonPanel() {
        // The panel holds actionButton as its only button and gets the recommended border below.
        JPanel buttonsPanel = UITools.createButtonsPanel(new JButton[]{actionButton}, 2);
        buttonsPanel.setBorder(UITools.createRecommendedBorder());
        return buttonsPanel;
    }

    /**
     * Built once when the class loads. Every index used in this class must stay in range for this
     * 23-entry array.
     */
    private static final String[] resourceKeys = new String[]{
            decode(scramble("")),
            decode(scramble("")),
            decode(scramble("")),
            decode(scramble("")),
            decode(scramble("")),
            decode(scramble("")),
            decode(scramble("")),
            decode(scramble("")),
            decode(scramble("")),
            decode(scramble("")),
            decode(scramble("")),
            decode(scramble("")),
            decode(scramble("")),
            decode(scramble("")),
            decode(scramble("")),
            decode(scramble("")),
            decode(scramble("")),
            decode(scramble("")),
            decode(scramble("")),
            decode(scramble("")),
            decode(scramble("")),
            decode(scramble("")),
            decode(scramble("")),
    };

    /**
     * XORs each char in place with a key chosen by its position modulo 5, so the key cycle repeats
     * every five chars. The result is interned, so equal keys share one String instance.
     */
    private static String decode(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 0x14;
                    break;
                case 1:
                    chars[i] ^= 0x6c;
                    break;
                case 2:
                    chars[i] ^= 0x51;
                    break;
                case 3:
                    chars[i] ^= 0x4;
                    break;
                default:
                    chars[i] ^= 0x48;
            }
        }
        return new String(chars).intern();
    }

    /**
     * Copies the input to a new array. Only a one-char input gets an extra XOR before decode;
     * other lengths pass through unchanged.
     */
    private static char[] scramble(String input) {
        final char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x48;
        }
        return chars;
    }
}
