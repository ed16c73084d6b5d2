package com.elrorio.util.functor;

/**
 * A condition on one argument.
 *
 * @param <A> the argument type
 */
public abstract class UnaryPredicate<A> {

    /**
     * Tests the argument.
     *
     * @param argument the argument
     * @return whether the condition holds
     */
    public abstract boolean evaluate(A argument);

    /**
     * @return a predicate that holds when both this one and the other hold
     */
    public UnaryPredicate<A> and(UnaryPredicate<? super A> other) {
        return new And<A>(this, other);
    }

    /**
     * @return a predicate that holds when this one or the other holds
     */
    public UnaryPredicate<A> or(UnaryPredicate<? super A> other) {
        return new Or<A>(this, other);
    }

    /**
     * @return a predicate that holds when the given one does not
     */
    public static <A> UnaryPredicate<A> not(UnaryPredicate<A> predicate) {
        return new Not<A>(predicate);
    }

    /**
     * Holds for every argument.
     */
    public static class True<A> extends UnaryPredicate<A> {
        @Override
        public boolean evaluate(A argument) {
            return true;
        }
    }

    /**
     * Holds when both predicates hold.
     */
    public static class And<A> extends UnaryPredicate<A> {

        private final UnaryPredicate<? super A> first;
        private final UnaryPredicate<? super A> second;

        public And(UnaryPredicate<? super A> first, UnaryPredicate<? super A> second) {
            this.first = first;
            this.second = second;
        }

        @Override
        public boolean evaluate(A argument) {
            return first.evaluate(argument) && second.evaluate(argument);
        }
    }

    /**
     * Holds when either predicate holds.
     */
    public static class Or<A> extends UnaryPredicate<A> {

        private final UnaryPredicate<? super A> first;
        private final UnaryPredicate<? super A> second;

        public Or(UnaryPredicate<? super A> first, UnaryPredicate<? super A> second) {
            this.first = first;
            this.second = second;
        }

        @Override
        public boolean evaluate(A argument) {
            return first.evaluate(argument) || second.evaluate(argument);
        }
    }

    /**
     * Holds when the given predicate does not.
     */
    public static class Not<A> extends UnaryPredicate<A> {

        private final UnaryPredicate<? super A> predicate;

        public Not(UnaryPredicate<? super A> predicate) {
            this.predicate = predicate;
        }

        @Override
        public boolean evaluate(A argument) {
            return !predicate.evaluate(argument);
        }
    }

}
