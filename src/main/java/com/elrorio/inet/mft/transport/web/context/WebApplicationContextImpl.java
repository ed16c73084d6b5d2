/*
 * Holds the EventContext passed at construction and returns it unchanged from
 * getApplicationContext; the context is checked with Assert.notNull before it is stored.
 */
package com.elrorio.inet.mft.transport.web.context;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class WebApplicationContextImpl implements WebApplicationContext {

    private EventContext context;

    public static boolean initialized;

    public WebApplicationContextImpl(EventContext context) {
        Assert.notNull(context);
        this.context = context;
    }

    public EventContext getApplicationContext() {
        return context;
    }

}
