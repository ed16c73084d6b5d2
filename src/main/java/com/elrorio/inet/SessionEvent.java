/*
 * Context event that is delivered by casting the handler to SecurityEventHandler and calling
 * onSecurityEvent; any other handler type causes a ClassCastException.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public class SessionEvent extends ContextEvent2 {

    public SessionEvent(ServiceContext context) {
        super(context);
    }

    protected void accept(EventHandler handler) {
        ((SecurityEventHandler)handler).onSecurityEvent(this);
    }
}
