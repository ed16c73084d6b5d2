package com.elrorio.util.gui.tools;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**
 * Checks the values of input components, throwing a {@link VerificationException} that names the
 * component and the message key when a check fails.
 */
public class ComponentVerifier {
    private ComponentVerifier() {
    }

    public static void notEmpty(JTextComponent component, String messageKey) throws VerificationException {
        isTrue(component.getText().trim().length() != 0, component, messageKey);
    }

    public static void notEmpty(JComboBox component, String messageKey) throws VerificationException {
        Object item = component.getSelectedItem();
        isTrue(item != null && item.toString().trim().length() != 0, component, messageKey);
    }

    public static void isTrue(boolean condition, JComponent component, String messageKey) throws VerificationException {
        if (!condition) {
            throw new VerificationException(component, messageKey);
        }
    }
}
