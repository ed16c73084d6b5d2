package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractRequest;
import com.elrorio.util.event.AbstractRequest.RequestException;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * <p> Request carrying the state of a server service.
 */
public class ServiceRequest extends AbstractRequest {

    /**
     * <p> Descriptor holding service state.
     */
    private final ServiceDescriptor descriptor;

    /**
     * Constructs new service request
     *
     * @param context context of the event usually event source
     * @param descriptor state of the service 
     */
    public ServiceRequest( EventContext context, ServiceDescriptor descriptor ) {
        super( context );
        Assert.notNull( descriptor );
        this.descriptor = descriptor;
    }

    /**
     * <p> Retrieves descriptor holding service state.
     * @return service state
     */
    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    /**<p> Explicitly sets event as handled.
     */
    public void setHandled() {
        super.setHandled();
    }

    /**
     * <p> Throws event to listeners and asserts that it was handled without errors.
     * @throws RequestException when event was not handled or handlers reported errors
     */
    public void dispatch() throws RequestException {
        iterateHandlers();
        assertNoErrors();
        assertHandledExplicitly();
    }

    /**
     * <p> Dispatches event to <code>EventHandler</code>
     * @param handler event handler
     */
    protected void accept(EventHandler handler) {
        (( ScheduleEventHandler) handler).handle( this );
    }


}
