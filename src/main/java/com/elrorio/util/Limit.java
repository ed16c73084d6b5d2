package com.elrorio.util;

/**
 * Counts up to a limit.
 */
public class Limit {

    private final long limit;
    private long count;

    public Limit(long limit) {
        Assert.greaterOrEqual(limit, 0L, null);
        this.limit = limit;
    }

    public void increment() {
        increment(1);
    }

    public void increment(long amount) {
        count += amount;
    }

    /**
     * @return the limit
     */
    public long getValue() {
        return limit;
    }

    /**
     * @return the count
     */
    public long getCounter() {
        return count;
    }

    /**
     * @return whether the count has reached the limit
     */
    public boolean isExceeded() {
        return count >= limit;
    }

    /**
     * @return how much the count may still grow
     */
    public long remained() {
        return Math.max(limit - count, 0);
    }

}
