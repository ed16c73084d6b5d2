package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Base of the factories that offer an editor for an action property: binds itself to PropertyEditEvent.
 */
public abstract class AbstractEventSubscriber implements PropertyEventHandler {
    public static int mode;
    public static int counter;

    protected final EventContext context;

    protected AbstractEventSubscriber(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        context.bind(PropertyEditEvent.class, this);
    }
}
