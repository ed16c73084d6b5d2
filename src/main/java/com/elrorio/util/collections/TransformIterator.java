package com.elrorio.util.collections;

import com.elrorio.util.functor.UnaryFunction;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * Iterates over the results of a function applied to the items of another iterator.
 */
public class TransformIterator<A, R> implements Iterator<R> {

    private final Iterator<? extends A> iterator;
    private final UnaryFunction<? super A, ? extends R> function;

    public TransformIterator(Iterator<? extends A> iterator, UnaryFunction<? super A, ? extends R> function) {
        this.iterator = iterator;
        this.function = function;
    }

    public static <A, R> Iterator<R> adapt(Iterator<? extends A> iterator, UnaryFunction<? super A, ? extends R> function) {
        return new TransformIterator<A, R>(iterator, function);
    }

    public static <A, R> Iterator<R> iterator(Iterator<? extends A> iterator, UnaryFunction<? super A, ? extends R> function) {
        return adapt(iterator, function);
    }

    public static <A, R> Iterator<R> iterator(Iterable<? extends A> items, UnaryFunction<? super A, ? extends R> function) {
        return adapt(items.iterator(), function);
    }

    public static <A, R> Iterator<R> iterator(A[] items, UnaryFunction<? super A, ? extends R> function) {
        return adapt(ArrayIterator.iterator(items), function);
    }

    public static <A, R> Iterator<R> iterator(Enumeration<? extends A> items, UnaryFunction<? super A, ? extends R> function) {
        return adapt(EnumerationIterator.iterator(items), function);
    }

    public static <A, R> Iterator<R> iterator(Iterator<? extends A> iterator, final Transform<? super A, ? extends R> transform) {
        return adapt(iterator, new UnaryFunction<A, R>() {
            @Override
            public R evaluate(A argument) {
                return transform.transform(argument);
            }
        });
    }

    public boolean hasNext() {
        return iterator.hasNext();
    }

    public R next() {
        return function.evaluate(iterator.next());
    }

    public void remove() {
        iterator.remove();
    }

}
