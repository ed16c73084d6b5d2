package com.elrorio.util.gui.tools.longtask;

import com.elrorio.util.Resources;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * A modal dialog with a progress bar; the user may close it to cancel.
 */
public class ProgressBarDialog implements LongTaskView {
    private static final Dimension BAR_SIZE = new Dimension(300, 20);

    private final JDialog dialog;
    private final JProgressBar bar;
    private volatile boolean open;
    private volatile boolean cancelled;

    public ProgressBarDialog(Component parent, Resources resources, String titleKey) {
        dialog = UITools.createDialog(parent);
        dialog.setTitle(resources.getString(titleKey));
        bar = new JProgressBar(0, 100);
        bar.setStringPainted(true);
        bar.setPreferredSize(BAR_SIZE);
        JPanel content = new JPanel(new BorderLayout());
        content.add(bar, BorderLayout.CENTER);
        content.setBorder(BorderFactory.createEmptyBorder(12, 12, 11, 11));
        dialog.setContentPane(content);
        dialog.setModal(true);
        dialog.setResizable(false);
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                cancelled = true;
                dialog.setVisible(false);
            }
        });
    }

    public void open() {
        cancelled = false;
        open = true;
        bar.setValue(0);
        dialog.pack();
        dialog.setLocationRelativeTo(dialog.getOwner());
        dialog.setVisible(true);
    }

    public void close() {
        open = false;
        dialog.setVisible(false);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setProgress(final int percent) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (open) {
                    bar.setValue(percent);
                }
            }
        });
    }
}
