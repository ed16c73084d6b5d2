package com.elrorio.util.functor.adapters;

import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryPredicate;

/**
 * Holds for instances of the given type.
 */
public class Instance<A> extends UnaryPredicate<A> {

    private final Class type;

    public Instance(Class type) {
        Assert.notNull(type);
        this.type = type;
    }

    @Override
    public boolean evaluate(A argument) {
        return type.isInstance(argument);
    }

}
