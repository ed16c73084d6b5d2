package com.elrorio.util.collections;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * Iterates over the items of an enumeration.
 */
public class EnumerationIterator<T> implements Iterator<T> {

    private final Enumeration<T> enumeration;

    public EnumerationIterator(Enumeration<T> enumeration) {
        this.enumeration = enumeration;
    }

    public static <T> Iterator<T> iterator(Enumeration<T> enumeration) {
        return new EnumerationIterator<T>(enumeration);
    }

    public boolean hasNext() {
        return enumeration.hasMoreElements();
    }

    public T next() {
        return enumeration.nextElement();
    }

    public void remove() {
        throw new UnsupportedOperationException();
    }

}
