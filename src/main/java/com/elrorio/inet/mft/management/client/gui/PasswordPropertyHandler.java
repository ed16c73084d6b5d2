/*
 * Answers property-edit events for PasswordField properties with a PasswordEditor; other events
 * are left unanswered for other handlers.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.types.PasswordField;

public class PasswordPropertyHandler extends AbstractEventSubscriber
{

    public PasswordPropertyHandler(EventContext eventcontext)
    {
        super(eventcontext);
    }

    public void handleEdit(PropertyEditEvent propertyeditevent)
    {
        if(propertyeditevent.getProperty().getFieldType() instanceof PasswordField)
        {
            // setEditor also marks the event handled, so a later handler check on the event sees
            // it as answered.
            propertyeditevent.setEditor(new PasswordEditor(context, propertyeditevent.getProperty()));
        }
    }
}
