package com.elrorio.util.functor;

/**
 * Holds when both arguments are equal (or both <code>null</code>).
 */
public class Equal<A, B> extends BinaryPredicate<A, B> {

    @Override
    public boolean evaluate(A first, B second) {
        return first == null ? second == null : first.equals(second);
    }

}
