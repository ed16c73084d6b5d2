package com.elrorio.util;

/**
 * Hands out consecutive values from a range, starting over at its start after its end.
 */
public class Sequence {

    private final long first;
    private final long last;
    private long next;

    /**
     * @param first the first value
     * @param last  the last value
     */
    public Sequence(long first, long last) {
        Assert.greaterOrEqual(last, first, null);
        this.first = first;
        this.last = last;
        this.next = first;
    }

    public synchronized long nextValue() {
        long value = next;
        next = value == last ? first : value + 1;
        return value;
    }

}
