/*
 * Serves as the pool's resource factory by turning each create call into an event. A
 * CreateResourceRequest for the descriptor is fired on the context given at construction, and the
 * resource is taken from what fire returns. A CreateResourceRequest.CreationException is rethrown
 * wrapped in ResourceFactory$CreationException, which keeps the pool's own exception contract.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.Resource;
import com.elrorio.util.resources.ResourceDescriptor;
import com.elrorio.util.resources.ResourceFactory;
import com.elrorio.util.resources.ResourceFactory$CreationException;

class ResourceService$ResourceFactoryImpl implements ResourceFactory {

    private final EventContext context;

    public ResourceService$ResourceFactoryImpl(EventContext context) {
        this.context = context;
    }

    public Resource create(ResourceDescriptor resourceDescriptor)
        throws ResourceFactory$CreationException
    {
        try {
            return new CreateResourceRequest(context,
                resourceDescriptor).fire().getResource();
        }
        catch (CreateResourceRequest.CreationException e) {
            throw new ResourceFactory$CreationException(e);
        }
    }
}
