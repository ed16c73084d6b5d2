/*
 * A modal, fixed-size dialog with no owner and a single progress bar, centered on screen. The
 * bar's painted string shows the task name and its value shows progress. Whether the bar is
 * determinate or indeterminate is chosen at construction.
 */
package com.elrorio.util.gui.tools;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class LongTask$Dialog extends JDialog {
    private static final Dimension BAR_SIZE = new Dimension(300, 20);
    private final JProgressBar bar;

    public LongTask$Dialog(String title, boolean indeterminate) {
        super((Frame) null, title);
        bar = createProgressBar(indeterminate);
        setContentPane(createContentPanel());
        // The value 0 is DO_NOTHING_ON_CLOSE, so the window's close button does not dismiss the
        // dialog; code must hide it.
        setDefaultCloseOperation(0);
        setResizable(false);
        // Because the dialog is modal, setVisible(true) blocks the caller until the dialog is
        // hidden, so updates must come from elsewhere.
        setModal(true);
        // pack runs first so the size is known when centering. A null reference centers the dialog
        // on the screen.
        pack();
        setLocationRelativeTo(null);
    }

    public void setTaskName(String name) {
        bar.setString(name);
    }

    public void setTaskProgress(int progress) {
        // The model clamps values outside the bar's range, which is 0 to 100 unless changed.
        bar.setValue(progress);
    }

    private JProgressBar createProgressBar(boolean indeterminate) {
        JProgressBar pBar = new JProgressBar();
        pBar.setIndeterminate(indeterminate);
        pBar.setStringPainted(true);
        pBar.setPreferredSize(BAR_SIZE);
        // With string painting on, an empty string shows no text, and no default percentage, until
        // setTaskName is called.
        pBar.setString("");
        return pBar;
    }

    private JPanel createContentPanel() {
        // The value 1 is FlowLayout.CENTER.
        JPanel panel = new JPanel(new FlowLayout(1));
        panel.add(bar);
        return panel;
    }
}
