package com.elrorio.util;

/**
 * Rewrites strings; filters can be chained, each passing its result to the next one.
 */
public abstract class StringFilter {

    private final StringFilter next;

    /**
     * @param next the filter applied to the result of this one, may be <code>null</code>
     */
    protected StringFilter(StringFilter next) {
        this.next = next;
    }

    /**
     * Applies this filter and then the next ones.
     *
     * @param str the string
     * @return the rewritten string
     * @throws ProcessException if a filter fails
     */
    public String apply(String str) throws ProcessException {
        String result = doApply(str);
        return next != null ? next.apply(result) : result;
    }

    /**
     * Releases the resources of this filter and the next ones.
     */
    public void dispose() {
        doDispose();
        if (next != null) {
            next.dispose();
        }
    }

    protected abstract String doApply(String str) throws ProcessException;

    protected void doDispose() {
    }

    /**
     * Thrown when a filter fails.
     */
    public static class ProcessException extends Exception {

        private final StringFilter filter;

        public ProcessException(StringFilter filter, Throwable cause) {
            super(cause);
            this.filter = filter;
        }

        public StringFilter getFilter() {
            return filter;
        }

    }

}
