package com.elrorio.util.functor;

/**
 * Holds for <code>null</code>.
 */
public class IsNull<A> extends UnaryPredicate<A> {

    @Override
    public boolean evaluate(A argument) {
        return argument == null;
    }

}
