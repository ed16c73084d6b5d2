/*
 * Edits a string property in a password field placed under the property's label. The value is read
 * from and written to the field as plain text. The property's field type must be a PasswordField,
 * which supplies the default text.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.PasswordField;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JPasswordField;

/**
 * An editor panel for a String property with password characteristics.
 */
public final class PasswordEditor extends PropertyEditor {

    /**
     * Column count used as the field's preferred width.
     */
    private static final int COLUMNS = 20;

    private final JPasswordField passwordField = new JPasswordField(COLUMNS);

    public PasswordEditor(EventContext context, PropertyDescriptor prop) {
        super(context, prop);
        // The field is filled before it is laid out, so the first display already shows the
        // default.
        resetToDefault();
        addLabel(label);
        // The field sits in grid row 1 below the label, fills the width and has a 5-pixel top
        // inset.
        add(passwordField, new GBC().setGridX(0).setGridY(1).setWeightX(1.0).setInsets(new Insets(5, 0, 0, 0)).setFill(GridBagConstraints.HORIZONTAL));
    }

    @Override
    public String getValue() {
        // The char array from getPassword is turned into a new String on each call.
        return new String(passwordField.getPassword());
    }

    @Override
    public void setValue(String text) {
        passwordField.setText(text);
    }

    @Override
    public void resetToDefault() {
        // The cast fails for any descriptor whose field type is not a PasswordField.
        PasswordField field = (PasswordField) descriptor.getFieldType();
        passwordField.setText(field.getDefaultValue());
    }

}
