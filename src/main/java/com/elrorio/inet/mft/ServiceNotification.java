/*
 * Request that passes a non-null ServiceDescriptor to LogEventHandler handlers. dispatch only
 * iterates the handlers and adds no handled or error check, so it does not fail when no handler
 * acts.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractRequest;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ServiceNotification extends AbstractRequest {
    
    private final ServiceDescriptor descriptor;

    public ServiceNotification( EventContext context, ServiceDescriptor descriptor ){
        super( context );
        Assert.notNull( descriptor );
        this.descriptor = descriptor;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public void dispatch() {
        iterateHandlers();
    }

    protected void accept( EventHandler handler ) {
        (( LogEventHandler) handler).handle( this );
    }
    
}
