/*
 * Event that asks the registered handlers to supply an editor for one property. dispatch lets
 * iterateHandlers pass the event to handlers, each of which gets handleEdit through accept; a
 * handler that can edit the property calls setEditor, which stores the editor and marks the event
 * handled. assertHandled then makes dispatch fail when no handler supplied one.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.reflection.PropertyDescriptor;

public class PropertyEditEvent extends AbstractEvent
{

    private final PropertyDescriptor property;
    private PropertyEditor editor;

    public PropertyEditEvent(EventContext eventcontext, PropertyDescriptor propertydescriptor)
    {
        super(eventcontext);
        Assert.notNull(propertydescriptor);
        property = propertydescriptor;
    }

    public PropertyDescriptor getProperty()
    {
        return property;
    }

    public PropertyEditor getEditor()
    {
        return editor;
    }

    public void setEditor(PropertyEditor propertyeditor)
    {
        // A null editor is rejected, so a handled event always carries an editor.
        Assert.notNull(propertyeditor);
        editor = propertyeditor;
        setHandled();
    }

    public PropertyEditEvent dispatch()
        throws HandleException
    {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * Every handler reached here must implement PropertyEventHandler, or the cast throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventhandler)
    {
        ((PropertyEventHandler)eventhandler).handleEdit(this);
    }
}
