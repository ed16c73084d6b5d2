package com.elrorio.util.collections;

/**
 * Turns an item into another.
 *
 * @param <A> the item type
 * @param <B> the result type
 */
public interface Transform<A, B> {

    B transform(A item);

}
