package com.elrorio.util;

/**
 * A count that goes up and down between zero and a maximum, either stopping or wrapping around at the ends.
 */
public class Counter {

    private final long max;
    private final boolean wrap;
    private long value;

    /**
     * @param initial the initial value
     * @param max     the largest value
     * @param wrap    whether the count wraps around past the ends instead of stopping there
     */
    public Counter(long initial, long max, boolean wrap) {
        Assert.inRangeInclusive(initial, 0L, max, null);
        this.value = initial;
        this.max = max;
        this.wrap = wrap;
    }

    public synchronized void increment() {
        if (value < max) {
            value++;
        } else if (wrap) {
            value = 0;
        }
    }

    public synchronized void decrement() {
        if (value > 0) {
            value--;
        } else if (wrap) {
            value = max;
        }
    }

    public synchronized long getValue() {
        return value;
    }

}
