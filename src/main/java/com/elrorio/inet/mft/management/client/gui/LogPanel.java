package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.containers.StatusEvent;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * The log tab of a domain's triggers page: keeps, with their time, the messages that the client shows in the
 * message field of its status line while the page exists (e.g. the completion of a trigger run or of the apply).
 */
final class LogPanel extends ContextPanel implements StatusEvent.Handler {

    private static final String title = "";

    private final JTextArea logArea;

    public LogPanel(EventContext context) {
        super(context);
        logArea = new JTextArea();
        logArea.setEditable(false);
        setLayout(new BorderLayout());
        add(new JScrollPane(logArea), BorderLayout.CENTER);
        setBorder(UITools.createRecommendedBorder());
        this.context.bind(StatusEvent.class, this);
    }

    public void handle(StatusEvent event) {
        final String text = event.getText();
        if (event.getField() != StatusEvent.MESSAGE_FIELD || text == null || text.length() == 0) {
            return;
        }
        final String line = DateFormat.getDateTimeInstance().format(new Date()) + " " + text + "\n";
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                logArea.append(line);
            }
        });
    }

    @Override
    public String toString() {
        return title;
    }
}
