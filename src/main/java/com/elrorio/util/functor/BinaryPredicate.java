package com.elrorio.util.functor;

/**
 * A condition on two arguments.
 *
 * @param <A> the first argument type
 * @param <B> the second argument type
 */
public abstract class BinaryPredicate<A, B> {

    /**
     * Tests the arguments.
     *
     * @param first  the first argument
     * @param second the second argument
     * @return whether the condition holds
     */
    public abstract boolean evaluate(A first, B second);

}
