package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.types.PathField;

public class PropertyEditorFactory extends AbstractEventSubscriber {
    public PropertyEditorFactory(EventContext context) {
        super(context);
    }

    public void handleEdit(PropertyEditEvent event) {
        if (event.getProperty().getFieldType() instanceof PathField) {
            event.setEditor(new PathPropertyPanel(context, event.getProperty()));
        }
    }
}
