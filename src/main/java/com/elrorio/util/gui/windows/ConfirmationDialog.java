package com.elrorio.util.gui.windows;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Modal questions.
 */
public class ConfirmationDialog {
    private ConfirmationDialog() {
    }

    /**
     * @return whether the user answered yes
     */
    public static boolean confirmYesNoQuestion(Component parent, String title, String question) {
        return JOptionPane.showConfirmDialog(parent, question, title, JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION;
    }
}
