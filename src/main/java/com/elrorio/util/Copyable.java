package com.elrorio.util;

/**
 * An object that can make a copy of itself.
 *
 * @param <T> the type of the copy
 */
public interface Copyable<T> {

    /**
     * @return a copy of this object
     */
    T copy();

}
