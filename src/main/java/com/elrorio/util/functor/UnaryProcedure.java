package com.elrorio.util.functor;

/**
 * An action on one argument.
 *
 * @param <A> the argument type
 */
public abstract class UnaryProcedure<A> {

    /**
     * Performs the action on the argument.
     *
     * @param argument the argument
     */
    public abstract void evaluate(A argument);

}
