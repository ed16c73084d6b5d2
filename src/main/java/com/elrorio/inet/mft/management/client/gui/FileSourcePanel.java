package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.VirtualRemoteFileDescriptor;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.GridBagPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.ResourceDescriptor;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * The content of AddGroupAction's dialog: a new group's name and its first folder, a virtual path that shows either
 * a local directory or one of the domain's remote resources (radio buttons; RadioButtonListener enables the fields
 * of the chosen source).
 */
final class FileSourcePanel extends AccountPanel {
    private static final String titleKey = "";
    private static final String descriptionKey = "";
    private static final String nameLabelKey = "";
    private static final String pathLabelKey = "";
    private static final String localLabelKey = "";
    private static final String resourceLabelKey = "";
    private static final String errorTitleKey = "";
    private static final String nameRequiredKey = "";
    private static final String pathRequiredKey = "";
    private static final String realPathRequiredKey = "";
    private static final int FIELD_COLUMNS = 20;

    private final JTextField nameField;
    private final JTextField pathField;
    private final JRadioButton localRadio;
    private final JTextField realPathField;
    private final JRadioButton resourceRadio;
    private final JComboBox resourceCombo;

    public FileSourcePanel(EventContext context, ResourceDescriptor[] resources) {
        super(context, new GridBagPanel());
        Assert.notNull(resources);
        GridBagPanel panel = (GridBagPanel) content;
        nameField = new JTextField(FIELD_COLUMNS);
        panel.addLine(new MarkedLabel(new StringResource(this.context, nameLabelKey).toString()), nameField);
        pathField = new JTextField(FIELD_COLUMNS);
        pathField.setText("/");
        panel.addLine(new MarkedLabel(new StringResource(this.context, pathLabelKey).toString()), pathField);
        String[] names = new String[resources.length];
        for (int i = 0; i < resources.length; i++) {
            names[i] = resources[i].getName();
        }
        ButtonGroup group = new ButtonGroup();
        RadioButtonListener listener = new RadioButtonListener(this);
        localRadio = new JRadioButton(new StringResource(this.context, localLabelKey).toString());
        localRadio.addActionListener(listener);
        group.add(localRadio);
        realPathField = new JTextField(FIELD_COLUMNS);
        panel.addLine(localRadio, realPathField);
        resourceRadio = new JRadioButton(new StringResource(this.context, resourceLabelKey).toString());
        resourceRadio.addActionListener(listener);
        resourceRadio.setEnabled(names.length > 0);
        group.add(resourceRadio);
        resourceCombo = new JComboBox(names);
        panel.addLine(resourceRadio, resourceCombo);
        localRadio.setSelected(true);
        updateEnabledState(localRadio);
        header.setText(new StringResource(this.context, titleKey).toString(), new StringResource(this.context, descriptionKey).toString());
    }

    public Group getGroup() {
        VirtualFileDescriptor folder;
        if (localRadio.isSelected()) {
            folder = new VirtualLocalFileDescriptor(pathField.getText(), new AccessPermissions(), realPathField.getText(), false);
        } else {
            folder = new VirtualRemoteFileDescriptor(pathField.getText(), new AccessPermissions(), false, false, false,
                    (String) resourceCombo.getSelectedItem());
        }
        return new Group(nameField.getText(), new VirtualFileDescriptor[] {folder});
    }

    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(nameField, nameRequiredKey);
            ComponentVerifier.notEmpty(pathField, pathRequiredKey);
            if (localRadio.isSelected()) {
                ComponentVerifier.notEmpty(realPathField, realPathRequiredKey);
            }
            return true;
        } catch (VerificationException e) {
            new Notification(context, errorTitleKey, e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    @Override
    public String toString() {
        return new StringResource(context, titleKey).toString();
    }

    private void updateEnabledState(JRadioButton selected) {
        realPathField.setEnabled(selected == localRadio);
        resourceCombo.setEnabled(selected == resourceRadio);
    }

    static void updateEnabledStateFor(FileSourcePanel panel, JRadioButton selected) {
        panel.updateEnabledState(selected);
    }
}
