package com.elrorio.util.resources;

/**
 * Lends resources out and takes them back for reuse.
 */
public interface ResourcePool {

    /**
     * Lends out a resource made from the descriptor, reusing an idle one if there is one.
     *
     * @throws ResourcePool$AllocationException if no resource can be had
     */
    Resource allocate(ResourceDescriptor descriptor) throws ResourcePool$AllocationException;

    /**
     * Takes back a resource lent out by {@link #allocate(ResourceDescriptor)}.
     */
    void release(Resource resource);

}
