/*
 * Attaches a BooleanEditor to a property-edit event when the property's field type is a
 * BooleanField, and leaves events for any other field type unchanged.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.types.BooleanField;

public class BooleanFieldPanelFactory extends AbstractEventSubscriber {

    public BooleanFieldPanelFactory(EventContext context) {
        super(context);
    }

    public void handleEdit(PropertyEditEvent event) {
        if (event.getProperty().getFieldType() instanceof BooleanField) {
            event.setEditor(new BooleanEditor(context, event.getProperty()));
        }
    }

}
