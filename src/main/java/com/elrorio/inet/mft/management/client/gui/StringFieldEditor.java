package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JTextField;

/**
 * An editor panel for a plain String property.
 */
public final class StringFieldEditor extends PropertyEditor {
    private static final int COLUMNS = 20;
    private final JTextField textField = new JTextField(COLUMNS);

    public StringFieldEditor(EventContext context, PropertyDescriptor prop) {
        super(context, prop);
        resetToDefault();
        addLabel(label);
        add(textField, new GBC().setGridX(0).setGridY(1).setWeightX(1.0).setInsets(new Insets(5, 0, 0, 0)).setFill(GridBagConstraints.HORIZONTAL));
    }

    @Override
    public String getValue() {
        return textField.getText();
    }

    @Override
    public void setValue(String text) {
        textField.setText(text);
    }

    @Override
    public void resetToDefault() {
        StringField field = (StringField) descriptor.getFieldType();
        textField.setText(field.getDefaultValue());
    }
}
