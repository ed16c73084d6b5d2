/*
 * Subscribes to property edit events and, for properties whose field type is a DirectoryField,
 * supplies a DirectoryFieldPanel as their editor; all other properties are left untouched.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.types.DirectoryField;

public class DirectoryFieldHandler extends AbstractEventSubscriber {

    public DirectoryFieldHandler(EventContext eventContext) {
        super(eventContext);
    }

    public void handleEdit(PropertyEditEvent event) {
        if (event.getProperty().getFieldType() instanceof DirectoryField) {
            event.setEditor(new DirectoryFieldPanel(context, event.getProperty()));
        }
    }
}
