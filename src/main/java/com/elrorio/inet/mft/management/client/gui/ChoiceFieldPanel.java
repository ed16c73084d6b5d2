/*
 * Edits a choice-typed property through a combo box filled with the field's variants, optionally
 * gated by a check box. The constructor decides whether that check box is tracked, and getValue,
 * setValue and resetToDefault then branch on whether the optionalCheckBox reference is null and on
 * the shared static mode.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;

import java.awt.GridBagConstraints;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

public final class ChoiceFieldPanel extends PropertyEditor {

    /**
     * Null whenever the field is required or mode is nonzero; a null here makes getValue always
     * read the combo box.
     */
    private JCheckBox optionalCheckBox;
    private final JComboBox choiceComboBox;

    public ChoiceFieldPanel(EventContext context, PropertyDescriptor property) {
        super(context, property);
        ChoiceField choiceField = (ChoiceField) property.getFieldType();
        choiceComboBox = new JComboBox(choiceField.getVariants());
        if (choiceField.isOptional()) {
            optionalCheckBox = new JCheckBox(label);
            new EnablingController(optionalCheckBox, choiceComboBox);
            add(optionalCheckBox, new GBC().setGridX(0).setGridY(0)
                    .setWeightX(1).setInsets(5, 0, 0, 0).setAnchor(GridBagConstraints.WEST));
            // With a nonzero mode the check box stays in the layout, but a plain label is added as
            // well and the reference is dropped.
            if (AbstractEventSubscriber.mode != 0) {
                addLabel(label);
                optionalCheckBox = null;
            }
        } else {
            addLabel(label);
            optionalCheckBox = null;
        }
        add(choiceComboBox, new GBC().setGridX(0).setGridY(1)
                .setWeightX(1).setInsets(5, 0, 0, 0).setAnchor(GridBagConstraints.WEST));
        // With no variants, neither the combo box nor the check box can be used.
        if (choiceComboBox.getModel().getSize() == 0) {
            choiceComboBox.setEnabled(false);
            if (optionalCheckBox != null) {
                optionalCheckBox.setEnabled(false);
            }
        }
    }

    @Override
    public String getValue() {
        if (optionalCheckBox != null && !optionalCheckBox.isSelected()) {
            return "";
        } else {
            return choiceComboBox.getSelectedItem().toString();
        }
    }

    @Override
    public void setValue(String value) {
        // A valid string selects that variant and ticks the check box; an invalid one, or a
        // nonzero mode, falls through to clearing it.
        if (StringTools.isValidString(value)) {
            choiceComboBox.setSelectedItem(value);
            if (optionalCheckBox == null) {
                return;
            }
            optionalCheckBox.setSelected(true);
            if (AbstractEventSubscriber.mode == 0) {
                return;
            }
        }
        if (optionalCheckBox != null) {
            optionalCheckBox.setSelected(false);
        }
    }

    @Override
    public void resetToDefault() {
        if (optionalCheckBox != null) {
            optionalCheckBox.setSelected(false);
        }
        choiceComboBox.setSelectedIndex(0);
    }

}
