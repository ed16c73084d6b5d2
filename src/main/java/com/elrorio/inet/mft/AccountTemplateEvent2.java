/*
 * Wraps one non-null AccountTemplate for delivery to AccountTemplateEventHandler instances, since
 * accept casts each handler to that type. dispatch returns nothing and does not call assertHandled
 * afterwards, so no handler is required to call setHandled.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class AccountTemplateEvent2 extends AbstractEvent {

	
    private final AccountTemplate template;


    public AccountTemplateEvent2(EventContext context, AccountTemplate template){
        super(context);
        Assert.notNull(template);
        this.template = template;
    }


    public AccountTemplate getTemplate(){
        return template;
    }

    /**
     * Public so handlers can flag the event, although dispatch does not assert the flag itself.
     */
    public void setHandled() {
    	super.setHandled();
    }
    
    public void dispatch() {
        iterateHandlers();
    }


    protected void accept(EventHandler handler){
        ((AccountTemplateEventHandler) handler).handle(this);
    }
}
