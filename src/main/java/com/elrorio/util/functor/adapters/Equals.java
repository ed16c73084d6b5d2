package com.elrorio.util.functor.adapters;

import com.elrorio.util.functor.UnaryPredicate;

/**
 * Holds for arguments equal to the given value.
 */
public class Equals<A> extends UnaryPredicate<A> {

    private final Object value;

    public Equals(Object value) {
        this.value = value;
    }

    @Override
    public boolean evaluate(A argument) {
        return value == null ? argument == null : value.equals(argument);
    }

}
