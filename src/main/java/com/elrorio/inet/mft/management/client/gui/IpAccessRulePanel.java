/*
 * Account panel for one IP access rule, holding an address mask, an optional reason and an
 * allow/deny choice. setRule copies a rule into the fields, and getRule builds a new IPAccessRule
 * from their current values, so the panel keeps no rule object of its own. isCorrect requires only
 * a non-empty address and otherwise reports the problem through a notification.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.GridBagPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

final class IpAccessRulePanel extends AccountPanel {
    private static final String titleKey = xorDecode(toXorChars(""));
    private static final String descriptionKey = xorDecode(toXorChars(""));
    private static final String addressLabelKey = xorDecode(toXorChars(""));
    private static final String reasonLabelKey = xorDecode(toXorChars(""));
    private static final String allowLabelKey = xorDecode(toXorChars(""));
    private static final String denyLabelKey = xorDecode(toXorChars(""));
    private static final String errorTitleKey = xorDecode(toXorChars(""));
    private static final String addressRequiredKey = xorDecode(toXorChars(""));

    /**
     * Preferred width in columns shared by the address and reason fields.
     */
    private static final int columns = 15;

    private final JTextField addressField;
    private final JTextField reasonField;
    private final JRadioButton allowRadio;
    private final JRadioButton denyRadio;

    public IpAccessRulePanel(EventContext context) {
        super(context, new GridBagPanel());
        boolean initialized = ClientFlags.initialized;

        // The cast holds because the constructor hands a GridBagPanel to the superclass as its
        // content.
        GridBagPanel panel = (GridBagPanel) content;
        addressField = new JTextField(columns);
        panel.addLine(new MarkedLabel(new StringResource(this.context, addressLabelKey).toString()), addressField);

        reasonField = new JTextField(columns);
        panel.addLine(new JLabel(new StringResource(this.context, reasonLabelKey).toString()), reasonField);

        // The button group makes the two radios exclusive, and allow is preselected, so a fresh
        // panel yields an allowing rule.
        ButtonGroup group = new ButtonGroup();
        allowRadio = new JRadioButton(new StringResource(this.context, allowLabelKey).toString());
        panel.addLine(allowRadio);
        group.add(allowRadio);
        allowRadio.setSelected(true);
        denyRadio = new JRadioButton(new StringResource(this.context, denyLabelKey).toString());
        panel.addLine(denyRadio);
        group.add(denyRadio);

        // The header shows the resolved description from toString and the resolved title.
        header.setText(toString(), getTitle());


        if (initialized) {
            AbstractEvent.dispatchDepth++;
        }

    }

    public String getTitle() {
        return new StringResource(context, titleKey).toString();
    }

    public IPAccessRule getRule() {
        // The address mask is taken as typed, without format checking here. An empty reason is
        // passed through as an empty string.
        String addressMask = addressField.getText();
        String reason = reasonField.getText();
        boolean allow = allowRadio.isSelected();
        return new IPAccessRule(addressMask, reason, allow);
    }

    /**
     * Both radios are set explicitly from the rule's flag; the rule must not be null.
     */
    public void setRule(IPAccessRule rule) {
        addressField.setText(rule.getAddressMask());
        reasonField.setText(rule.getReason());
        allowRadio.setSelected(rule.isAllowed());
        denyRadio.setSelected(!rule.isAllowed());
    }

    public boolean isCorrect() {
        try {
            // Only the address field is checked, so a rule with an empty reason is accepted. On
            // failure the notification is shown and focus moves to the offending field.
            ComponentVerifier.notEmpty(addressField, addressRequiredKey);
            return true;
        } catch (VerificationException e) {
            new Notification(context, errorTitleKey, e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    @Override
    public String toString() {
        return new StringResource(context, descriptionKey).toString();
    }

    // Restores a string that is stored in scrambled form.
    private static char[] toXorChars(String s) {
        // Only a one-character string has its character XORed with 0x6d; otherwise the plain
        // character array is returned.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6d;
        }
        return chars;
    }

    /**
     * XORs each character with a key cycling by index modulo 5 (55, 23, 13, 92, 109), so index 4
     * uses 109, and interns the decoded string.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 55;
                    break;
                case 1:
                    key = 23;
                    break;
                case 2:
                    key = 13;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 109;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
