package com.elrorio.util.gui.containers;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The status line of a window: shows the texts of the {@link StatusEvent}s fired in the context, each in its field.
 */
public class StatusLinePanel extends JPanel implements StatusEvent.Handler {
    private static final int FIELDS = 3;

    private final JLabel[] labels;

    public StatusLinePanel(EventContext context) {
        super(new GridBagLayout());
        Assert.notNull(context);
        labels = new JLabel[FIELDS];
        for (int i = 0; i < FIELDS; ++i) {
            labels[i] = new JLabel(" ");
            labels[i].setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLoweredBevelBorder(),
                    BorderFactory.createEmptyBorder(0, 3, 0, 3)));
            GridBagConstraints constraints = new GridBagConstraints();
            constraints.gridx = i;
            constraints.weightx = i == 0 ? 1.0 : 0.0;
            constraints.fill = GridBagConstraints.BOTH;
            add(labels[i], constraints);
        }
        context.bind(StatusEvent.class, this);
    }

    public void handle(final StatusEvent event) {
        final int field = Math.max(0, Math.min(FIELDS - 1, event.getField()));
        final String text = event.getText();
        Runnable update = new Runnable() {
            public void run() {
                labels[field].setText(text == null || text.length() == 0 ? " " : text);
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            update.run();
        } else {
            SwingUtilities.invokeLater(update);
        }
    }
}
