package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GBC;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog content asking for the file a certificate signing request is written to.
 */
final class ExportPathPanel extends AccountPanel {

    private static final int columns = 30;

    private final JTextField pathField;

    public ExportPathPanel(EventContext context) {
        this(context, new JPanel(new GridBagLayout()), new JTextField(columns));
    }

    private ExportPathPanel(EventContext context, JPanel fields, JTextField pathField) {
        super(context, fields);
        this.pathField = pathField;
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        JButton button = new JButton(new BrowseAction(fileChooser, pathField));
        button.setText("...");
        fields.add(pathField, new GBC().setGridX(0).setGridY(0).setWeightX(1.0d)
                .setFill(GridBagConstraints.HORIZONTAL).setAnchor(GridBagConstraints.WEST));
        fields.add(button, new GBC().setGridX(1).setGridY(0).setInsets(0, 5, 0, 0)
                .setAnchor(GridBagConstraints.WEST));
    }

    public String getPath() {
        return pathField.getText().trim();
    }

    public boolean isCorrect() {
        return StringTools.isValidString(getPath());
    }
}
