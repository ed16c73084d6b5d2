package com.elrorio.util.resources;

/**
 * Describes a named resource that a resource factory can create.
 */
public interface ResourceDescriptor {

    /**
     * @return the name of the resource
     */
    String getName();

}
