package com.elrorio.util.functor;

/**
 * Selects items.
 *
 * @param <T> the item type
 */
public interface Filter<T> {

    boolean accept(T item);

}
