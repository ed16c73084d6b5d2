package com.elrorio.util.collections;

import com.elrorio.util.functor.UnaryPredicate;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over the items of another iterator for which a predicate holds.
 */
public class FilterIterator<T> implements Iterator<T> {

    private final Iterator<? extends T> iterator;
    private final UnaryPredicate<? super T> predicate;
    private T nextItem;
    private boolean hasNextItem;

    public FilterIterator(Iterator<? extends T> iterator, UnaryPredicate<? super T> predicate) {
        this.iterator = iterator;
        this.predicate = predicate;
    }

    public static <T> Iterator<T> adapt(Iterator<? extends T> iterator, UnaryPredicate<? super T> predicate) {
        return new FilterIterator<T>(iterator, predicate);
    }

    public static <T> Iterator<T> iterator(Enumeration<? extends T> items, UnaryPredicate<? super T> predicate) {
        return adapt(EnumerationIterator.iterator(items), predicate);
    }

    public boolean hasNext() {
        while (!hasNextItem && iterator.hasNext()) {
            T item = iterator.next();
            if (predicate.evaluate(item)) {
                nextItem = item;
                hasNextItem = true;
            }
        }
        return hasNextItem;
    }

    public T next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        hasNextItem = false;
        T item = nextItem;
        nextItem = null;
        return item;
    }

    public void remove() {
        throw new UnsupportedOperationException();
    }

}
