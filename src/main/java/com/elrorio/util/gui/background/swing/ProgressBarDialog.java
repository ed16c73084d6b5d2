package com.elrorio.util.gui.background.swing;

import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.background.EDT;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;

/**
 * A modal dialog with a message and a progress bar; closing it cancels the task.
 */
public class ProgressBarDialog implements BackgroundTaskView {
    private static final Dimension BAR_SIZE = new Dimension(300, 20);

    private final JDialog dialog;
    private final JLabel messageLabel;
    private final JProgressBar bar;
    private volatile BackgroundTask task;

    public ProgressBarDialog(Component parent) {
        dialog = UITools.createDialog(parent);
        messageLabel = new JLabel(" ");
        bar = new JProgressBar();
        bar.setPreferredSize(BAR_SIZE);
        JPanel content = new JPanel(new BorderLayout(0, 6));
        content.add(messageLabel, BorderLayout.NORTH);
        content.add(bar, BorderLayout.CENTER);
        content.setBorder(BorderFactory.createEmptyBorder(12, 12, 11, 11));
        dialog.setContentPane(content);
        dialog.setModal(true);
        dialog.setResizable(false);
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                BackgroundTask current = task;
                if (current != null) {
                    current.cancel();
                }
            }
        });
    }

    public void setIndeterminate(final boolean indeterminate) {
        EDT.invoke(new Runnable() {
            public void run() {
                bar.setIndeterminate(indeterminate);
            }
        });
    }

    public void setMessage(final String message) {
        EDT.invoke(new Runnable() {
            public void run() {
                messageLabel.setText(message == null || message.length() == 0 ? " " : message);
                dialog.pack();
            }
        });
    }

    public void open(BackgroundTask task) {
        this.task = task;
        EDT.invokeLater(new Runnable() {
            public void run() {
                if (ProgressBarDialog.this.task == null) {
                    return;
                }
                dialog.pack();
                dialog.setLocationRelativeTo(dialog.getOwner());
                dialog.setVisible(true);
            }
        });
    }

    public void close() {
        task = null;
        EDT.invoke(new Runnable() {
            public void run() {
                dialog.setVisible(false);
            }
        });
    }
}
