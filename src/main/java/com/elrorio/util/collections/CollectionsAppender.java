package com.elrorio.util.collections;

import com.elrorio.util.functor.UnaryProcedure;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

/**
 * Adds all the items of each collection it is given to one collection.
 */
public class CollectionsAppender<T> extends UnaryProcedure<Collection<? extends T>> {

    private final Collection<T> collection;

    public CollectionsAppender(Collection<T> collection) {
        this.collection = collection;
    }

    public static <T> CollectionsAppender<T> listAppender() {
        return new CollectionsAppender<T>(new ArrayList<T>());
    }

    public static <T> CollectionsAppender<T> setAppender() {
        return new CollectionsAppender<T>(new HashSet<T>());
    }

    @Override
    public void evaluate(Collection<? extends T> items) {
        collection.addAll(items);
    }

    public Collection<T> getCollection() {
        return collection;
    }

}
