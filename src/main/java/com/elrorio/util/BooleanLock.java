package com.elrorio.util;

/**
 * A boolean value that threads can wait on until it takes a given value.
 */
public class BooleanLock {

    private boolean value;

    public BooleanLock(boolean value) {
        this.value = value;
    }

    public synchronized void setValue(boolean value) {
        if (this.value != value) {
            this.value = value;
            notifyAll();
        }
    }

    public synchronized boolean isTrue() {
        return value;
    }

    public synchronized boolean isFalse() {
        return !value;
    }

    /**
     * Waits until the value is true.
     */
    public synchronized void waitUntilTrue() {
        waitUntil(true, 0);
    }

    /**
     * Waits until the value is true or the time runs out.
     *
     * @param timeout the longest time to wait, in milliseconds; 0 waits without limit
     * @return whether the value is true
     */
    public synchronized boolean waitUntilTrue(long timeout) {
        return waitUntil(true, timeout);
    }

    /**
     * Waits until the value is false.
     */
    public synchronized void waitUntilFalse() {
        waitUntil(false, 0);
    }

    /**
     * Waits until the value is false or the time runs out.
     *
     * @param timeout the longest time to wait, in milliseconds; 0 waits without limit
     * @return whether the value is false
     */
    public synchronized boolean waitUntilFalse(long timeout) {
        return waitUntil(false, timeout);
    }

    private boolean waitUntil(boolean expected, long timeout) {
        long end = System.currentTimeMillis() + timeout;
        try {
            while (value != expected) {
                if (timeout == 0) {
                    wait();
                } else {
                    long rest = end - System.currentTimeMillis();
                    if (rest <= 0) {
                        break;
                    }
                    wait(rest);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return value == expected;
    }

}
