package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

/**
 * Lets the user choose a file and hands its content to a {@link LoadDataAction$DataHolder}; when the file
 * cannot be read, shows the notification with the file's path.
 */
public class LoadDataAction extends AbstractAction {
    private final LoadDataAction$DataHolder holder;
    private final JFileChooser chooser;
    private final Notification notification;

    public LoadDataAction(EventContext context, String nameKey, LoadDataAction$DataHolder holder, JFileChooser chooser,
                          Notification notification) {
        super(new StringResource(context, nameKey).toString());
        Assert.notNull(holder);
        this.holder = holder;
        Assert.notNull(chooser);
        this.chooser = chooser;
        Assert.notNull(notification);
        this.notification = notification;
    }

    public void actionPerformed(ActionEvent e) {
        Component parent = e.getSource() instanceof Component ? (Component) e.getSource() : null;
        if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = chooser.getSelectedFile();
        try {
            holder.setData(Files.readAllBytes(file.toPath()));
        } catch (IOException ex) {
            notification.show(file.getPath());
        }
    }
}
