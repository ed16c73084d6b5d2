package com.elrorio.util.gui.tools;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * Thrown when the value of an input component is not acceptable; carries the component to focus.
 */
public class VerificationException extends Exception {
    private final JComponent component;

    public VerificationException(JComponent component, String message) {
        super(message);
        this.component = component;
    }

    public JComponent getComponent() {
        return component;
    }

    public void setFocusToComponent() {
        component.requestFocus();
    }

    /**
     * Shows the message as an error under the title, then focuses the component.
     */
    public void showError(String title) {
        JOptionPane.showMessageDialog(component, getMessage(), title, JOptionPane.ERROR_MESSAGE);
        setFocusToComponent();
    }
}
