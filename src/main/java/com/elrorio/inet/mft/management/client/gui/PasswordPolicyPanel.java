package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

class PasswordPolicyPanel
extends ContextPanel {
    private static final int DEFAULT_MIN_PASSWORD_LENGTH = 8;
    private static final int DEFAULT_MAX_PASSWORD_AGE_DAYS = 90;
    private static final int DEFAULT_EXPIRATION_NOTIFICATION_DAYS = 10;
    private static final int DEFAULT_HISTORY_LENGTH = 3;
    private static final long MILLIS_PER_DAY = 86400000L;
    private final JCheckBox minLengthCheck = new JCheckBox();
    private final IntegerSpinner minLengthSpinner = new IntegerSpinner(1L, 100L, 1L, 8L);
    private final JLabel minLengthLabel = new JLabel();
    private final JCheckBox maxAgeCheck;
    private final IntegerSpinner maxAgeSpinner;
    private final JLabel maxAgeLabel;
    private final JCheckBox expirationCheck;
    private final IntegerSpinner expirationSpinner;
    private final JLabel expirationLabel;
    private final JCheckBox historyCheck;
    private final IntegerSpinner historySpinner;
    private final JLabel historyLabel;
    private final JLabel requirementsLabel;
    private final JCheckBox uppercaseCheck;
    private final JCheckBox lowercaseCheck;
    private final JCheckBox numericCheck;
    private final JCheckBox nonAlphaNumericCheck;
    private final JCheckBox deniedCheck;
    private static final String[] labels = {
            PasswordPolicyPanel.xorDecode(PasswordPolicyPanel.toXorChars("")),
            PasswordPolicyPanel.xorDecode(PasswordPolicyPanel.toXorChars("")),
            PasswordPolicyPanel.xorDecode(PasswordPolicyPanel.toXorChars("")),
            PasswordPolicyPanel.xorDecode(PasswordPolicyPanel.toXorChars("")),
            PasswordPolicyPanel.xorDecode(PasswordPolicyPanel.toXorChars("")),
            PasswordPolicyPanel.xorDecode(PasswordPolicyPanel.toXorChars("")),
            PasswordPolicyPanel.xorDecode(PasswordPolicyPanel.toXorChars("")),
            PasswordPolicyPanel.xorDecode(PasswordPolicyPanel.toXorChars("")),
            PasswordPolicyPanel.xorDecode(PasswordPolicyPanel.toXorChars("")),
            PasswordPolicyPanel.xorDecode(PasswordPolicyPanel.toXorChars("")),
            PasswordPolicyPanel.xorDecode(PasswordPolicyPanel.toXorChars("")),
            PasswordPolicyPanel.xorDecode(PasswordPolicyPanel.toXorChars("")),
            PasswordPolicyPanel.xorDecode(PasswordPolicyPanel.toXorChars("")),
            PasswordPolicyPanel.xorDecode(PasswordPolicyPanel.toXorChars("")),
            PasswordPolicyPanel.xorDecode(PasswordPolicyPanel.toXorChars("")),
            PasswordPolicyPanel.xorDecode(PasswordPolicyPanel.toXorChars("")),
            PasswordPolicyPanel.xorDecode(PasswordPolicyPanel.toXorChars("")),
            PasswordPolicyPanel.xorDecode(PasswordPolicyPanel.toXorChars("")),
            PasswordPolicyPanel.xorDecode(PasswordPolicyPanel.toXorChars("")),
            PasswordPolicyPanel.xorDecode(PasswordPolicyPanel.toXorChars("")),
            PasswordPolicyPanel.xorDecode(PasswordPolicyPanel.toXorChars("")),
            PasswordPolicyPanel.xorDecode(PasswordPolicyPanel.toXorChars(""))};

    public PasswordPolicyPanel(EventContext eventContext, ServiceDescriptor serviceDescriptor) {
        super(eventContext);
        int count = PasswordServicePanel.count;
        new EnablingController(this.minLengthCheck, this.minLengthSpinner);
        this.maxAgeCheck = new JCheckBox();
        this.maxAgeSpinner = new IntegerSpinner(1L, 999L, 1L, 90L);
        this.maxAgeLabel = new JLabel();
        new EnablingController(this.maxAgeCheck, this.maxAgeSpinner);
        this.expirationCheck = new JCheckBox();
        this.expirationSpinner = new IntegerSpinner(1L, 100L, 1L, 10L);
        this.expirationLabel = new JLabel();
        new EnablingController(this.expirationCheck, this.expirationSpinner);
        this.historyCheck = new JCheckBox();
        this.historySpinner = new IntegerSpinner(1L, 100L, 1L, 3L);
        this.historyLabel = new JLabel();
        new EnablingController(this.historyCheck, this.historySpinner);
        this.requirementsLabel = new JLabel();
        this.uppercaseCheck = new JCheckBox();
        this.lowercaseCheck = new JCheckBox();
        this.numericCheck = new JCheckBox();
        this.nonAlphaNumericCheck = new JCheckBox();
        this.deniedCheck = new JCheckBox();
        this.createLabels();
        this.layoutComponents();
        this.applyDescriptor(serviceDescriptor);
        if (count != 0) {
            AbstractEvent.dispatchDepth++;
        }
    }

    public ServiceDescriptor buildDescriptor() {
        PasswordServiceDescriptor passwordServiceDescriptor = new PasswordServiceDescriptor();
        if (this.minLengthCheck.isSelected()) {
            passwordServiceDescriptor.setMinPasswordLength(new Integer(this.minLengthSpinner.getIntValue()));
        }
        if (this.maxAgeCheck.isSelected()) {
            passwordServiceDescriptor.setMaxPasswordAge(new Long(this.maxAgeSpinner.getLongValue() * 86400000L));
        }
        if (this.expirationCheck.isSelected()) {
            passwordServiceDescriptor.setPasswordExpirationNotificationDays(new Integer(this.expirationSpinner.getIntValue()));
        }
        if (this.historyCheck.isSelected()) {
            passwordServiceDescriptor.setEqualPasswordsHistoryLength(new Integer(this.historySpinner.getIntValue()));
        }
        passwordServiceDescriptor.setUppercaseRequired(this.uppercaseCheck.isSelected());
        passwordServiceDescriptor.setLowercaseRequired(this.lowercaseCheck.isSelected());
        passwordServiceDescriptor.setNumericRequired(this.numericCheck.isSelected());
        passwordServiceDescriptor.setNonAlphaNumericRequired(this.nonAlphaNumericCheck.isSelected());
        passwordServiceDescriptor.setNonCompliantPasswordLoginDenied(this.deniedCheck.isSelected());
        return passwordServiceDescriptor;
    }

    public void applyDescriptor(ServiceDescriptor serviceDescriptor) {
        int count = PasswordServicePanel.count;
        PasswordServiceDescriptor passwordServiceDescriptor = (PasswordServiceDescriptor)serviceDescriptor;
        this.minLengthCheck.setSelected(passwordServiceDescriptor.getMinPasswordLength() != null);
        this.minLengthSpinner.setIntValue(passwordServiceDescriptor.getMinPasswordLength() != null ? passwordServiceDescriptor.getMinPasswordLength() : 8);
        this.maxAgeCheck.setSelected(passwordServiceDescriptor.getMaxPasswordAge() != null);
        this.maxAgeSpinner.setLongValue(passwordServiceDescriptor.getMaxPasswordAge() != null ? passwordServiceDescriptor.getMaxPasswordAge() / 86400000L : 90L);
        this.expirationCheck.setSelected(passwordServiceDescriptor.getPasswordExpirationNotificationDays() != null);
        this.expirationSpinner.setIntValue(passwordServiceDescriptor.getPasswordExpirationNotificationDays() != null ? passwordServiceDescriptor.getPasswordExpirationNotificationDays() : 10);
        this.historyCheck.setSelected(passwordServiceDescriptor.getEqualPasswordsHistoryLength() != null);
        this.historySpinner.setIntValue(passwordServiceDescriptor.getEqualPasswordsHistoryLength() != null ? passwordServiceDescriptor.getEqualPasswordsHistoryLength() : 3);
        this.uppercaseCheck.setSelected(passwordServiceDescriptor.isUppercaseRequired());
        this.lowercaseCheck.setSelected(passwordServiceDescriptor.isLowercaseRequired());
        this.numericCheck.setSelected(passwordServiceDescriptor.isNumericRequired());
        this.nonAlphaNumericCheck.setSelected(passwordServiceDescriptor.isNonAlphaNumericRequired());
        this.deniedCheck.setSelected(passwordServiceDescriptor.isNonCompliantPasswordLoginDenied());
        if (AbstractEvent.dispatchDepth != 0) {
            PasswordServicePanel.count = count + 1;
        }
    }

    @Override
    public String toString() {
        return new StringResource(this.context, labels[14]).toString();
    }

    private void createLabels() {
        this.minLengthCheck.setText(new StringResource(this.context, labels[6]).toString());
        this.minLengthLabel.setText(new StringResource(this.context, labels[9]).toString());
        this.maxAgeCheck.setText(new StringResource(this.context, labels[8]).toString());
        this.maxAgeLabel.setText(new StringResource(this.context, labels[12]).toString());
        this.expirationCheck.setText(new StringResource(this.context, labels[1]).toString());
        this.expirationLabel.setText(new StringResource(this.context, labels[5]).toString());
        this.historyCheck.setText(new StringResource(this.context, labels[7]).toString());
        this.historyLabel.setText(new StringResource(this.context, labels[4]).toString());
        this.requirementsLabel.setText(new StringResource(this.context, labels[10]).toString());
        this.uppercaseCheck.setText(new StringResource(this.context, labels[3]).toString());
        this.lowercaseCheck.setText(new StringResource(this.context, labels[11]).toString());
        this.numericCheck.setText(new StringResource(this.context, labels[2]).toString());
        this.nonAlphaNumericCheck.setText(new StringResource(this.context, labels[13]).toString());
        this.deniedCheck.setText(new StringResource(this.context, labels[0]).toString());
    }

    private void layoutComponents() {
        this.setLayout(new MigLayout("", labels[15], labels[20]));
        this.add(this.minLengthCheck);
        this.add(UITools.createPanel(new JComponent[]{this.minLengthSpinner, this.minLengthLabel}), labels[18]);
        this.add(this.maxAgeCheck);
        this.add(UITools.createPanel(new JComponent[]{this.maxAgeSpinner, this.maxAgeLabel}), labels[18]);
        this.add(this.expirationCheck);
        this.add(UITools.createPanel(new JComponent[]{this.expirationSpinner, this.expirationLabel}), labels[18]);
        this.add(this.historyCheck);
        this.add(UITools.createPanel(new JComponent[]{this.historySpinner, this.historyLabel}), labels[18]);
        this.add(new JLabel(), labels[18]);
        this.add(this.requirementsLabel, labels[17]);
        this.add(this.uppercaseCheck, labels[19]);
        this.add(this.lowercaseCheck, labels[19]);
        this.add(this.numericCheck, labels[19]);
        this.add(this.nonAlphaNumericCheck, labels[16]);
        this.add(this.deniedCheck, labels[21]);
    }

    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 5;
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
                    key = 'Q';
                    break;
                }
                case 1: {
                    key = '\r';
                    break;
                }
                case 2: {
                    key = '\'';
                    break;
                }
                case 3: {
                    key = 'E';
                    break;
                }
                case 4: {
                    key = '\u0005';
                    break;
                }
                default: {
                    key = '\u0005';
                }
            }
            chars[i] = (char)(ch ^ key);
        }
        return new String(chars).intern();
    }

}
