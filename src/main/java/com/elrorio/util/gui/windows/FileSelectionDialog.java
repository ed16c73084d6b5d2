package com.elrorio.util.gui.windows;

import com.elrorio.util.CancellationException;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * Modal file choosers.
 */
public class FileSelectionDialog {
    private FileSelectionDialog() {
    }

    /**
     * Lets the user choose a directory.
     *
     * @throws CancellationException when the user cancels the dialog
     */
    public static File getDirectory(Component parent, String title, String approveButtonText)
            throws CancellationException {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(title);
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setAcceptAllFileFilterUsed(false);
        if (chooser.showDialog(parent, approveButtonText) != JFileChooser.APPROVE_OPTION) {
            throw new CancellationException();
        }
        return chooser.getSelectedFile();
    }
}
