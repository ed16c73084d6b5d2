/*
 * Property editor that shows an IntegerField property as a spinner bounded by the field's minimum,
 * maximum and step. Values pass through getValue and setValue as decimal strings.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.IntegerField;

public final class IntegerFieldPanel extends PropertyEditor {
    private final IntegerSpinner spinner;

    public IntegerFieldPanel(EventContext context,
                             PropertyDescriptor descriptor) {
        super(context, descriptor);
        // The descriptor's field type must be an IntegerField; any other type fails this cast with
        // a ClassCastException.
        IntegerField field = (IntegerField) descriptor.getFieldType();
        spinner = new IntegerSpinner(field.getMinValue(), field.getMaxValue(),
            field.getStepValue(), field.getDefaultValue());

        resetToDefault();

        addLabel(label);
        // Anchor 17 is the AWT GridBagConstraints.WEST value.
        add(spinner, new GBC().setGridX(0).setGridY(1).setWeightX(1.0D)
            .setInsets(5, 0, 0, 0).setAnchor(17));
    }

    @Override
    public String getValue() {
        return Integer.toString(spinner.getIntValue());
    }

    @Override
    public void setValue(String text) {
        // Integer.parseInt throws NumberFormatException for text that is not a decimal integer.
        spinner.setIntValue(Integer.parseInt(text));
    }

    @Override
    public void resetToDefault() {
        IntegerField field = (IntegerField) descriptor.getFieldType();
        spinner.setIntValue(field.getDefaultValue());
    }
}
