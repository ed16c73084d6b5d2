package com.elrorio.util;

/**
 * An object that holds resources which must be released when it is no longer used.
 */
public interface Disposable {

    /**
     * Releases the resources held by this object.
     */
    void dispose();

}
