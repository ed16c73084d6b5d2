package com.elrorio.util;

/**
 * An object that must be destroyed when it is no longer used.
 */
public interface Destroyable {

    void destroy();

}
