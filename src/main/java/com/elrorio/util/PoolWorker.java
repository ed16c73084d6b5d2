package com.elrorio.util;

/**
 * A thread of a {@link ThreadPool}: it puts itself in the queue of idle workers, runs the task it is
 * given, and starts over.
 */
public class PoolWorker {

    private final ObjectFIFO idleWorkers;
    private final ObjectFIFO handoff = new ObjectFIFO(1);
    private final Thread thread;
    private volatile boolean stopped;

    public PoolWorker(ObjectFIFO idleWorkers) {
        Assert.notNull(idleWorkers);
        this.idleWorkers = idleWorkers;
        thread = new Thread(new Runnable() {
            public void run() {
                work();
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Hands the task to this worker, which must be idle.
     *
     * @throws InterruptedException if the thread is interrupted while handing it over
     */
    public void process(Runnable task) throws InterruptedException {
        handoff.add(task);
    }

    /**
     * Stops the worker after the task it runs, if any.
     */
    public void stop() {
        stopped = true;
        thread.interrupt();
    }

    public boolean isAlive() {
        return thread.isAlive();
    }

    private void work() {
        try {
            while (!stopped) {
                idleWorkers.add(this);
                Runnable task = (Runnable) handoff.remove();
                try {
                    task.run();
                } catch (RuntimeException e) {
                    // the task's failure does not end the worker
                } finally {
                    Thread.interrupted();
                }
            }
        } catch (InterruptedException e) {
            // stopped
        }
    }

}
