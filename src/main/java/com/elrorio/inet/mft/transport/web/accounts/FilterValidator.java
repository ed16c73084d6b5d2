package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.util.functor.UnaryPredicate;

/**
 * A predicate over the items of a listing, for {@link com.elrorio.util.collections.FilterIterator}:
 * an item stays where {@link #isValid(Object)} holds.
 */
public abstract class FilterValidator extends UnaryPredicate<Object> {

    public abstract boolean isValid(Object o);

    @Override
    public boolean evaluate(Object argument) {
        return isValid(argument);
    }
}
