/*
 * Event that names a template to remove, delivered to each TemplateRemoveEventHandler through
 * removeTemplate. dispatch only iterates the handlers and never asserts handling, so it does not
 * fail when no handler acts. setHandled is public for handlers that want to mark it.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class TemplateRemoveRequest extends AbstractEvent {

    private final String name;

    public TemplateRemoveRequest( EventContext context, String name ) {
        super( context );
        Assert.notNull( name );
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setHandled() {
        super.setHandled();
    }

    public void dispatch() {
        iterateHandlers();
    }

    protected void accept( EventHandler handler ) {
        (( TemplateRemoveEventHandler) handler).removeTemplate( this );
    }
}
