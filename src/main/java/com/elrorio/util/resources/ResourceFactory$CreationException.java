package com.elrorio.util.resources;

/**
 * Thrown when a resource cannot be made.
 */
public class ResourceFactory$CreationException extends Exception {

    public ResourceFactory$CreationException(Throwable cause) {
        super(cause);
    }

}
