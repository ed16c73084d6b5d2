package com.elrorio.util.resources;

/**
 * A resource made by a {@link ResourceFactory} from a descriptor, such as a connection.
 */
public interface Resource {

    /**
     * @return the descriptor the resource was made from
     */
    ResourceDescriptor getDescriptor();

    /**
     * Releases what the resource holds; it cannot be used afterwards.
     */
    void close();

}
