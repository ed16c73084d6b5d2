package com.elrorio.inet.util;

/**
 * Sleeps for the timeout of a {@link TimedSocket} connection attempt and then raises its stop flag, unless
 * the socket thread raised it first.
 */
class TimedSocket$SleepThread extends Thread {
    // set when the wait is over: timed out or connected.
    private volatile boolean stop;
    // the time to wait in milliseconds.
    private final int timeout;

    public TimedSocket$SleepThread(boolean stop, int timeout) {
        this.stop = stop;
        this.timeout = timeout;
        setDaemon(true);
    }

    @Override
    public void run() {
        try {
            Thread.sleep(timeout);
        } catch (InterruptedException e) {
            // stop now
        }
        stop = true;
    }

    public boolean getStop() {
        return stop;
    }

    public void setStop(boolean stop) {
        this.stop = stop;
    }
}
