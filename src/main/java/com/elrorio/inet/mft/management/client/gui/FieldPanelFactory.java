package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.types.ChoiceField;

public class FieldPanelFactory extends AbstractEventSubscriber {
    public FieldPanelFactory(EventContext context) {
        super(context);
    }

    public void handleEdit(PropertyEditEvent event) {
        if (event.getProperty().getFieldType() instanceof ChoiceField) {
            event.setEditor(new ChoiceFieldPanel(context, event.getProperty()));
        }
    }
}
