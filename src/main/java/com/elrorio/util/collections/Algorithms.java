package com.elrorio.util.collections;

import com.elrorio.util.Copyable;
import com.elrorio.util.functor.BinaryPredicate;
import com.elrorio.util.functor.Filter;
import com.elrorio.util.functor.UnaryPredicate;
import com.elrorio.util.functor.UnaryProcedure;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Searches, filters, copies and compares collections with functors.
 */
public final class Algorithms {

    private Algorithms() {
    }

    /**
     * Applies the procedure to each item.
     *
     * @return the procedure
     */
    public static <T, P extends UnaryProcedure<? super T>> P forEach(Iterator<? extends T> items, P procedure) {
        while (items.hasNext()) {
            procedure.evaluate(items.next());
        }
        return procedure;
    }

    public static <T, P extends UnaryProcedure<? super T>> P forEach(Collection<? extends T> items, P procedure) {
        return forEach(items.iterator(), procedure);
    }

    public static <T, P extends UnaryProcedure<? super T>> P forEach(T[] items, P procedure) {
        return forEach(Arrays.asList(items).iterator(), procedure);
    }

    /**
     * @return the first item for which the predicate holds, or <code>null</code>
     */
    public static <T> T find(Iterator<? extends T> items, UnaryPredicate<? super T> predicate) {
        return find(items, predicate, null);
    }

    /**
     * @return the first item for which the predicate holds, or the default value
     */
    public static <T> T find(Iterator<? extends T> items, UnaryPredicate<? super T> predicate, T defaultValue) {
        while (items.hasNext()) {
            T item = items.next();
            if (predicate.evaluate(item)) {
                return item;
            }
        }
        return defaultValue;
    }

    public static <T> T find(Collection<? extends T> items, UnaryPredicate<? super T> predicate) {
        return find(items.iterator(), predicate, null);
    }

    public static <T> T find(Collection<? extends T> items, UnaryPredicate<? super T> predicate, T defaultValue) {
        return find(items.iterator(), predicate, defaultValue);
    }

    public static <T> T find(T[] items, UnaryPredicate<? super T> predicate) {
        return find(Arrays.asList(items).iterator(), predicate, null);
    }

    /**
     * @return a new list of the items
     */
    public static <T> List<T> copy(Iterator<? extends T> items) {
        List<T> list = new ArrayList<T>();
        while (items.hasNext()) {
            list.add(items.next());
        }
        return list;
    }

    public static <T> List<T> copy(Collection<? extends T> items) {
        return new ArrayList<T>(items);
    }

    /**
     * @return a new list of the items for which the predicate holds
     */
    public static <T> List<T> copyIf(Iterator<? extends T> items, UnaryPredicate<? super T> predicate) {
        List<T> list = new ArrayList<T>();
        while (items.hasNext()) {
            T item = items.next();
            if (predicate.evaluate(item)) {
                list.add(item);
            }
        }
        return list;
    }

    public static <T> List<T> copyIf(Collection<? extends T> items, UnaryPredicate<? super T> predicate) {
        return copyIf(items.iterator(), predicate);
    }

    public static <T> List<T> copyIf(T[] items, UnaryPredicate<? super T> predicate) {
        return copyIf(Arrays.asList(items).iterator(), predicate);
    }

    /**
     * @return a new list of the items the filter accepts
     */
    public static <T> List<T> copyIf(T[] items, Filter<? super T> filter) {
        List<T> list = new ArrayList<T>();
        for (T item : items) {
            if (filter.accept(item)) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * @return a new list of the copies of the items
     */
    @SuppressWarnings({"unchecked"})
    public static <T extends Copyable> List<T> clone(T[] items) {
        List<T> list = new ArrayList<T>(items.length);
        for (T item : items) {
            list.add((T) item.copy());
        }
        return list;
    }

    /**
     * @return a new array of the given component type holding the items
     */
    @SuppressWarnings({"unchecked"})
    public static <T> T[] toArray(Collection<? extends T> items, Class<T> type) {
        return items.toArray((T[]) Array.newInstance(type, items.size()));
    }

    /**
     * @return the items that match none of the other items
     */
    public static <T, U> List<T> difference(Iterator<? extends T> items, Collection<? extends U> others,
                                            BinaryPredicate<? super T, ? super U> matcher) {
        List<T> list = new ArrayList<T>();
        while (items.hasNext()) {
            T item = items.next();
            if (!matches(item, others, matcher)) {
                list.add(item);
            }
        }
        return list;
    }

    public static <T, U> List<T> difference(Collection<? extends T> items, Collection<? extends U> others,
                                            BinaryPredicate<? super T, ? super U> matcher) {
        return difference(items.iterator(), others, matcher);
    }

    /**
     * @return the items that match one of the other items
     */
    public static <T, U> List<T> intersection(Iterator<? extends T> items, Collection<? extends U> others,
                                              BinaryPredicate<? super T, ? super U> matcher) {
        List<T> list = new ArrayList<T>();
        while (items.hasNext()) {
            T item = items.next();
            if (matches(item, others, matcher)) {
                list.add(item);
            }
        }
        return list;
    }

    private static <T, U> boolean matches(T item, Collection<? extends U> others,
                                          BinaryPredicate<? super T, ? super U> matcher) {
        for (U other : others) {
            if (matcher.evaluate(item, other)) {
                return true;
            }
        }
        return false;
    }

}
