/*
 * When an edited property's field type is a FileField, handleEdit puts a FilePropertyEditor on the
 * event; other field types leave the event as it was.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.types.FileField;

public class FileFieldEventHandler extends AbstractEventSubscriber {
    public FileFieldEventHandler(EventContext context) {
        super(context);
    }

    public void handleEdit(PropertyEditEvent e) {
        if (e.getProperty().getFieldType() instanceof FileField) {
            e.setEditor(new FilePropertyEditor(context, e.getProperty()));
        }
    }
}
