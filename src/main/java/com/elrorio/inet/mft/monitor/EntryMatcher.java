package com.elrorio.inet.mft.monitor;

import com.elrorio.util.functor.BinaryPredicate;

/**
 * Matches snapshot entries of the same path.
 */
final class EntryMatcher extends BinaryPredicate<FocusTracker, FocusTracker> {

    @Override
    public boolean evaluate(FocusTracker first, FocusTracker second) {
        return first.getPath().equals(second.getPath());
    }
}
