package com.elrorio.util;

/**
 * Implementation of a thread pool consisting of a fixed
 * number of worker threads.
 *
 * <p>
 * Client creates an instance of <code>ThreadPool</code>
 * setting its size, and calls <code>execute(Runnable)</code>
 * method to run a new task in the pool.
 * If all workers in the pool are busy, the calling thread
 * blocks until a worker becomes idle.
 * </p>
 *
 * @see java.lang.Runnable
 */
public final class ThreadPool {
    private final ObjectFIFO idleWorkers;
    private static final String errorMessage =
            xorToString(toXorChars(""));

    private static final int STOP_WAIT_TIME = 250;

    private final PoolWorker[] workers;

    /**
     * Creates a new <code>ThreadPool</code> instance
     * with <code>maxThreads</code> worker threads.
     *
     * @param maxThreads number of worker threads
     */
    public ThreadPool(int maxThreads) {
        Assert.greater(maxThreads, 0L, errorMessage);

        idleWorkers = new ObjectFIFO(maxThreads);
        workers = new PoolWorker[maxThreads];

        for (int i = 0; i < workers.length; i++) {
            workers[i] = new PoolWorker(idleWorkers);
        }
    }

    /**
     * Returns the number of worker threads.
     *
     * @return the number of worker threads.
     */
    public int getCapacity() {
        return workers.length;
    }

    /**
     * Returns <code>true</code> if the pool is busy
     * and can not execute new tasks immediately,
     * <code>false</code> otherwise.
     *
     * @return <code>true</code> if the pool is busy
     *         and can not execute new tasks immediately,
     *         <code>false</code> otherwise.
     */
    public boolean isBusy() {
        return idleWorkers.isEmpty();
    }

    /**
     * Hands specified <code>Runnable</code> instance to an idle worker,
     * blocking the client thread until one is available.
     *
     * @param task task to execute
     * @throws java.lang.InterruptedException
     *          if the thread is interrupted when waiting for an idle worker.
     */
    public void execute(Runnable task) throws InterruptedException {
        ((PoolWorker) idleWorkers.remove()).process(task);
    }

    /**
     * Stops currently idle workers.
     */
    public void stopIdleWorkers() {
        try {
            Object[] idleArr = idleWorkers.removeAll();
            for (int i = 0; i < idleArr.length; i++) {
                ((PoolWorker) idleArr[i]).stop();
            }
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Stops all workers.
     */
    public void stopAllWorkers() {
        stopIdleWorkers();
        try {
            Thread.sleep(STOP_WAIT_TIME);
        } catch (InterruptedException ignored) {
        }

        for (int i = 0; i < workers.length; i++) {
            if (workers[i].isAlive()) {
                workers[i].stop();
            }
        }
    }

    private static char[] toXorChars(final String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 64;
        }
        return chars;
    }

    private static String xorToString(final char[] chars) {
        int j;
        for (int i = 0; (j = chars.length) > i; ++i) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 36;
                    continue;
                case 1:
                    chars[i] ^= 84;
                    continue;
                case 2:
                    chars[i] ^= 126;
                    continue;
                case 3:
                    chars[i] ^= 32;
                    continue;
                default:
                    chars[i] ^= 64;
            }
        }
        return new String(chars).intern();
    }
}
