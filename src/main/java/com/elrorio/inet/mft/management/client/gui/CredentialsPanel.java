/*
 * A Swing panel collects a user name and a password inside the layout that AccountPanel supplies.
 * The constructor hands a new StandardPanel to the superclass, resolves the labels and header
 * through StringResource lookups, and then adds both fields to that panel. Callers are expected to
 * check isCorrect before reading getUsername and getPassword. Only the user field is verified, so
 * an empty password passes the check.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

class CredentialsPanel extends AccountPanel {

    /**
     * Each constant is built once at class load by running its chars through toXorChars and then
     * xorDecode. The label and header constants are resolved through StringResource before
     * display, while verificationTitle and emptyFieldMessage are passed as they are.
     */
    private static final String dialogTitle = xorDecode(toXorChars(""));
    private static final String dialogSubtitle = xorDecode(toXorChars(""));
    private static final String userLabelText = xorDecode(toXorChars(""));
    private static final String passwordLabelText = xorDecode(toXorChars(""));
    private static final String verificationTitle = xorDecode(toXorChars(""));
    private static final String emptyFieldMessage = xorDecode(toXorChars(""));
    private static final int columns = 20;
    private final JLabel userLabel = new MarkedLabel();
    private final JTextField userField = new JTextField(20);
    private final JLabel passwordLabel = new JLabel();
    private final JPasswordField passwordField = new JPasswordField(20);

    public CredentialsPanel(EventContext context) {
        super(context, new StandardPanel());
        initTexts();
        layoutFields();
    }

    /**
     * When the user field is empty, this shows a notification, moves focus to the component named
     * by the exception, and returns false. Otherwise it returns true.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(userField, emptyFieldMessage);
        } catch (VerificationException e) {
            new Notification(context, verificationTitle, e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
        return true;
    }

    public String getUsername() {
        return userField.getText();
    }

    public String getPassword() {
        // JPasswordField returns a char array, and this copies it into a new String.
        return new String(passwordField.getPassword());
    }

    private void initTexts() {
        userLabel.setText(new StringResource(context, userLabelText).toString());
        passwordLabel.setText(new StringResource(context, passwordLabelText).toString());
        // header is inherited from AccountPanel and takes a title and a subtitle, each resolved
        // separately.
        header.setText(new StringResource(context, dialogTitle).toString(), new StringResource(context, dialogSubtitle).toString());
    }

    private void layoutFields() {
        // The cast holds because the constructor passed a StandardPanel to the superclass, which
        // exposes it as content. finish runs only after both rows have been added.
        StandardPanel panel = (StandardPanel) content;
        panel.addTextField(userLabel, userField);
        panel.addTextField(passwordLabel, passwordField);
        panel.finish();
    }

    // XOR-decodes an obfuscated string constant
    private static char[] toXorChars(String value) {
        // Only a one-char input is changed, by XOR with 1. Any other length is returned unchanged.
        char[] c = value.toCharArray();
        if (c.length == 1) {
            c[0] = (char) (c[0] ^ 1);
        }
        return c;
    }

    /**
     * Works in place: index i is XORed with a key picked by i % 5. For example, index 7 gives 7 %
     * 5 = 2 and key 78, and a one-char input ends up XORed with 1 and then with 108. The result is
     * interned.
     */
    private static String xorDecode(char[] value) {
        int len = value.length;
        for (int i = 0; i < len; i++) {
            int key;
            int lsb = i % 5;
            switch (lsb) {
                case 0:
                    key = 108;
                    break;
                case 1:
                    key = 2;
                    break;
                case 2:
                    key = 78;
                    break;
                case 3:
                    key = 118;
                    break;
                default:
                    key = 1;
                    break;
            }
            value[i] = (char) (value[i] ^ key);
        }
        return new String(value).intern();
    }
}
