package com.elrorio.util.collections;

import com.elrorio.util.functor.UnaryProcedure;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

/**
 * Adds each item it is given to a collection.
 */
public class CollectionAppender<T> extends UnaryProcedure<T> {

    private final Collection<T> collection;

    public CollectionAppender(Collection<T> collection) {
        this.collection = collection;
    }

    public static <T> CollectionAppender<T> listAppender() {
        return new CollectionAppender<T>(new ArrayList<T>());
    }

    public static <T> CollectionAppender<T> setAppender() {
        return new CollectionAppender<T>(new HashSet<T>());
    }

    @Override
    public void evaluate(T item) {
        collection.add(item);
    }

    public Collection<T> getCollection() {
        return collection;
    }

}
