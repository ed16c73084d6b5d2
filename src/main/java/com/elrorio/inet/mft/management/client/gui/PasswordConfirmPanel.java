package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JPasswordField;

public final class PasswordConfirmPanel
extends AccountPanel {
    protected static final String passwordLabelKey;
    protected static final String confirmLabelKey;
    protected static final String errorTitleKey;
    protected static final String mismatchMessageKey;
    protected static final int FIELD_COLUMNS;
    private final EventContext context;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JLabel confirmLabel;
    private final JPasswordField confirmField;
    private final String name;
    private final String description;

    public PasswordConfirmPanel(EventContext eventContext, String name, String description) {
        super(eventContext, new StandardPanel());
        Assert.notNull(eventContext);
        this.context = eventContext;
        this.passwordLabel = new MarkedLabel();
        this.passwordField = new JPasswordField(FIELD_COLUMNS);
        this.confirmLabel = new MarkedLabel();
        this.confirmField = new JPasswordField(FIELD_COLUMNS);
        this.name = name;
        this.description = description;
        this.initLabels();
        this.layoutPanel();
    }

    public char[] getPassword() {
        return this.passwordField.getPassword();
    }

    public boolean isCorrect() {
        try {
            ComponentVerifier.isTrue(Arrays.equals(this.getPassword(), this.confirmField.getPassword()), this.passwordField, mismatchMessageKey);
        }
        catch (VerificationException exception) {
            new Notification(this.context, errorTitleKey, exception.getMessage()).show();
            exception.getComponent().requestFocus();
            return false;
        }
        return true;
    }

    public String getDescription() {
        return this.description;
    }

    @Override
    public String toString() {
        return this.name;
    }

    private void initLabels() {
        this.passwordLabel.setText(new StringResource(this.context, passwordLabelKey).toString());
        this.confirmLabel.setText(new StringResource(this.context, confirmLabelKey).toString());
        this.header.setText(this.name, this.description);
    }

    private void layoutPanel() {
        StandardPanel standardPanel = (StandardPanel)this.content;
        standardPanel.addTextField(this.passwordLabel, this.passwordField);
        standardPanel.addTextField(this.confirmLabel, this.confirmField);
        standardPanel.finish();
    }

    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0xe;
        }
        return chars;
    }

    // Decodes an obfuscated string constant
    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; ++i) {
            char key;
            char ch = chars[i];
            switch (i % 5) {
                case 0: {
                    key = '\u0012';
                    break;
                }
                case 1: {
                    key = '0';
                    break;
                }
                case 2: {
                    key = '>';
                    break;
                }
                case 3: {
                    key = '0';
                    break;
                }
                case 4: {
                    key = '\u000e';
                    break;
                }
                default: {
                    key = '\u000e';
                }
            }
            chars[i] = (char)(ch ^ key);
        }
        return new String(chars).intern();
    }

    static {
        passwordLabelKey = PasswordConfirmPanel.xorDecode(PasswordConfirmPanel.toXorChars(""));
        confirmLabelKey = PasswordConfirmPanel.xorDecode(PasswordConfirmPanel.toXorChars(""));
        errorTitleKey = PasswordConfirmPanel.xorDecode(PasswordConfirmPanel.toXorChars(""));
        mismatchMessageKey = PasswordConfirmPanel.xorDecode(PasswordConfirmPanel.toXorChars(""));
        FIELD_COLUMNS = 15;
    }
}
