/*
 * On a property edit event, supplies a MemoFieldEditor only when the property's field type is a
 * MemoField. For any other type it leaves the editor unset.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.types.MemoField;

/**
 * Factory for creating custom editors.
 */
public class MemoEditorFactory extends AbstractEventSubscriber {

    public MemoEditorFactory(EventContext context) {
        super(context);
    }

    public void handleEdit(PropertyEditEvent evt) {
        if (evt.getProperty().getFieldType() instanceof MemoField) {
            evt.setEditor(new MemoFieldEditor(context, evt.getProperty()));
        }
    }

}
