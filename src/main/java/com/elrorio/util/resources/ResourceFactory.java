package com.elrorio.util.resources;

/**
 * Makes resources from their descriptors.
 */
public interface ResourceFactory {

    Resource create(ResourceDescriptor descriptor) throws ResourceFactory$CreationException;

}
