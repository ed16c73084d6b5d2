package com.elrorio.util.collections;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over the items of an array.
 */
public class ArrayIterator<T> implements Iterator<T> {

    private final T[] items;
    private int index;

    public ArrayIterator(T[] items) {
        this.items = items;
    }

    public static <T> Iterator<T> iterator(T[] items) {
        return new ArrayIterator<T>(items);
    }

    public boolean hasNext() {
        return index < items.length;
    }

    public T next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return items[index++];
    }

    public void remove() {
        throw new UnsupportedOperationException();
    }

}
