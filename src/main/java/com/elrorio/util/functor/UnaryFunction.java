package com.elrorio.util.functor;

/**
 * A function of one argument.
 *
 * @param <A> the argument type
 * @param <R> the result type
 */
public abstract class UnaryFunction<A, R> {

    /**
     * Computes the result for the argument.
     *
     * @param argument the argument
     * @return the result
     */
    public abstract R evaluate(A argument);

    /**
     * Composes this function with the next one.
     *
     * @param next the function applied to the result of this one
     * @return a function computing <code>next(this(argument))</code>
     */
    public <V> UnaryFunction<A, V> then(final UnaryFunction<? super R, V> next) {
        final UnaryFunction<A, R> first = this;
        return new UnaryFunction<A, V>() {
            @Override
            public V evaluate(A argument) {
                return next.evaluate(first.evaluate(argument));
            }
        };
    }

}
