package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.subsystems.Variables;
import com.elrorio.inet.mft.subsystems.gui.vfs.VirtualFilesPanel;
import com.elrorio.inet.mft.subsystems.gui.vfs.VirtualFilesViewPresenter;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The content of EditGroupAction's dialog: the folders of a group (local directories or the domain's remote
 * resources, as the account dialogs edit them); the group keeps its name.
 */
final class VirtualFilesGroupPanel extends AccountPanel {
    private static final String titleKey = "";
    private static final String descriptionKey = "";
    private static final String nameLabelKey = "";

    private final Group group;
    private final VirtualFilesPanel filesPanel;

    public VirtualFilesGroupPanel(EventContext context, Group group, String[] resourceNames) {
        super(context, new JPanel(new BorderLayout(0, 12)));
        Assert.notNull(group);
        this.group = group;
        Assert.notNull(resourceNames);
        JPanel namePanel = new JPanel(new BorderLayout(12, 0));
        JTextField nameField = new JTextField(group.getName());
        nameField.setEnabled(false);
        namePanel.add(new JLabel(new StringResource(this.context, nameLabelKey).toString()), BorderLayout.WEST);
        namePanel.add(nameField, BorderLayout.CENTER);
        filesPanel = new VirtualFilesPanel(new VirtualFilesViewPresenter(resourceNames, Variables.PATH_VARIABLES));
        filesPanel.setFiles(group.getResources());
        content.add(namePanel, BorderLayout.NORTH);
        content.add(filesPanel, BorderLayout.CENTER);
        header.setText(new StringResource(this.context, titleKey).toString(), new StringResource(this.context, descriptionKey).toString());
    }

    public Group getGroup() {
        return new Group(group.getName(), filesPanel.getFiles());
    }

    public boolean isCorrect() {
        return true;
    }

    @Override
    public String toString() {
        return new StringResource(context, titleKey).toString();
    }
}
