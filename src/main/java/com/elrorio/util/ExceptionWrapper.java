package com.elrorio.util;

/**
 * An exception that carries another exception.
 */
public interface ExceptionWrapper {

    /**
     * @return the carried exception
     */
    Exception getException();

}
