package com.elrorio.util;

/**
 * A time span that starts when the object is created.
 */
public class Timeout {

    private final long end;

    /**
     * @param timeout the length of the span, in milliseconds
     */
    public Timeout(long timeout) {
        end = System.currentTimeMillis() + timeout;
    }

    public boolean isExceeded() {
        return System.currentTimeMillis() >= end;
    }

    /**
     * Sleeps until the span is over.
     */
    public void waitUntilExceeded() {
        long rest;
        while ((rest = end - System.currentTimeMillis()) > 0) {
            try {
                Thread.sleep(rest);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

}
