/*
 * Gathers ServiceDescriptor objects from ServiceEventHandler handlers for one non-null domain.
 * During dispatch, handlers call addDescriptor or setError. Dispatch then either returns the event
 * for getDescriptors or throws a HandleException that wraps the recorded error.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import java.util.ArrayList;
import java.util.List;

public class DescriptorCollectionEvent extends AbstractEvent {

    private final Domain domainContext;
    private final List descriptorList;
    private Throwable error;

    public DescriptorCollectionEvent(EventContext context, Domain domainContext) {
        super(context);
        Assert.notNull(domainContext);
        this.domainContext = domainContext;

        descriptorList = new ArrayList();
    }

    public Domain getDomainContext() {
        return domainContext;
    }

    /**
     * Returns a new array in the order handlers added descriptors; duplicates are kept.
     */
    public ServiceDescriptor[] getDescriptors() {
        return (ServiceDescriptor[]) (ServiceDescriptor[]) descriptorList.toArray(new ServiceDescriptor[descriptorList.size()]);
    }

    public void addDescriptor(ServiceDescriptor descriptor) {
        Assert.notNull(descriptor);
        descriptorList.add(descriptor);
    }

    /**
     * Also marks the event handled; if several errors are set, only the last one is kept.
     */
    public void setError(Throwable error) {
        Assert.notNull(error);
        this.error = error;

        setHandled();
    }

    public DescriptorCollectionEvent dispatch() throws HandleException {
        iterateHandlers();

        if (error != null) {
            // A recorded error wins over collected descriptors: the caller gets the exception, not
            // the partial list.
            throw new HandleException(error, this);
        }
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ServiceEventHandler) handler).handle(this);
    }
}
