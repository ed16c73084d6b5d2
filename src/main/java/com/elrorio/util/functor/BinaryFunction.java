package com.elrorio.util.functor;

/**
 * A function of two arguments.
 *
 * @param <A> the first argument type
 * @param <B> the second argument type
 * @param <R> the result type
 */
public abstract class BinaryFunction<A, B, R> {

    /**
     * Computes the result for the arguments.
     *
     * @param first  the first argument
     * @param second the second argument
     * @return the result
     */
    public abstract R evaluate(A first, B second);

}
