package com.elrorio.util.resources;

/**
 * Thrown when a pool cannot lend out a resource.
 */
public class ResourcePool$AllocationException extends Exception {

    public ResourcePool$AllocationException(String message) {
        super(message);
    }

    public ResourcePool$AllocationException(Throwable cause) {
        super(cause);
    }

}
