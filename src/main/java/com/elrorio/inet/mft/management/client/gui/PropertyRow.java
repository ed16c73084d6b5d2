/*
 * Pairs a label holding a reflected property's name with a ValueEditorPanel set to that property's
 * type. addTo places both on one line of a GridBagPanel, and getValue reads back whatever the
 * editor currently holds.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.gui.containers.GridBagPanel;
import com.elrorio.util.reflection.ObjectProperty;

import javax.swing.JLabel;

final class PropertyRow {

    private final JLabel label;
    private final ValueEditorPanel valueEditor;
    final ExpressionPanel owner;

    public PropertyRow(ExpressionPanel owner, ObjectProperty objectProperty) {
        this.owner = owner;
        label = new JLabel(objectProperty.getName());
        valueEditor = new ValueEditorPanel();
        valueEditor.setValueType(objectProperty.getPropertyType());
    }

    public String getLabelText() {
        return label.getText();
    }

    public Object getValue() {
        return valueEditor.getValue();
    }

    public void addTo(GridBagPanel panel) {
        panel.addLine(label, valueEditor);
    }
}
