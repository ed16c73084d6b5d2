/*
 * Owns the WorkerThreads for one transfer, each with its own session from connectionSettings and
 * its own WatchdogThread. The workers share a queue that they drain through pollQueue. startAll
 * starts all workers and then all watchdogs. awaitCompletion polls every 100 ms until no worker is
 * found unfinished, stops the watchdogs and rethrows any recorded failure. uncaughtException and
 * cancel both record a failure, interrupt the watchdogs and then interrupt the whole group.
 */
package com.elrorio;

import com.elrorio.util.event.AbstractEvent;

import java.io.File;
import java.util.Vector;

public class WorkerThreadGroup extends ThreadGroup {
    /**
     * The two vectors run in parallel: index i in each belongs to the same worker.
     */
    Vector workers = new Vector(10);
    Vector monitors = new Vector(10);
    Throwable failure = null;
    /**
     * The caller's vector is shared rather than copied, and workers take their jobs from its end.
     */
    Vector queue = null;

    private static final String lookupName = decodeToString(stringToChars(""));

    public WorkerThreadGroup(ThreadGroup group, String name, ConnectionSettings connectionSettings, File target, Vector queue, int maxAttempts, TransferClient client)
            throws FileTransferException {
        super(group, name);

        boolean guard = ThreadBase.singlePass;
        int i = 0;

        this.queue = queue;

        // The thread count is read from the client on every pass.
        for (i = 0; i < client.getThreadCount(); i++) {
            WorkerThread worker = new WorkerThread(this, i, maxAttempts, client, connectionSettings, target);

            // Each worker gets its own session, and setOwner links the session back to that
            // worker.
            worker.session = connectionSettings.createSession();
            worker.session.setEnabled(client.isEnabled());
            worker.session.setOwner(worker);
            workers.add(worker);
            monitors.add(new WatchdogThread(worker));

            if (guard) {
                break;
            }
        }

        if (AbstractEvent.dispatchDepth != 0) {
            ThreadBase.singlePass = !guard;
        }
    }

    synchronized public Object pollQueue() {
        // Synchronized so that two workers never remove the same element. Taking the last element
        // serves the queue last-in-first-out, and null means there is no queue or it is empty.
        return (queue != null) && (queue.size() > 0) ? queue.remove(queue.size() - 1) : null;
    }

    public void startAll() {
        boolean guard = ThreadBase.singlePass;
        int i = 0;

        // Workers are started before watchdogs because a watchdog's loop ends at once if its
        // worker is not yet alive.
        for (i = 0; i < workers.size(); i++) {
            ((Thread) workers.elementAt(i)).start();

            if (guard) {
                break;
            }
        }

        for (i = 0; i < monitors.size(); i++) {
            ((Thread) monitors.elementAt(i)).start();

            if (guard) {
                break;
            }
        }
    }

    private void interruptMonitors() {
        boolean guard = ThreadBase.singlePass;
        for (int i = 0; i < monitors.size(); ++i) {
            ((WatchdogThread) monitors.elementAt(i)).interrupt();

            if (guard) {
                break;
            }
        }
    }

    /**
     * Every uncaught exception in the group lands here; only the latest is kept, and interrupting
     * the group also reaches the workers.
     */
    synchronized public void uncaughtException(Thread t, Throwable e) {
        interruptMonitors();

        failure = e;
        interrupt();
    }

    public void awaitCompletion() throws TransferException {
        boolean guard = ThreadBase.singlePass;
        boolean alive = true;

        while (alive) {
            try {
                Thread.sleep(100L);
                // Everything is assumed finished until a worker whose done flag is still unset is
                // found.
                alive = false;

                for (int i = 0; i < workers.size(); ++i) {
                    if (!((WorkerThread) workers.elementAt(i)).done) {
                        alive = true;
                    }

                    if (guard) {
                        break;
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt normally keeps the wait going; only the flag ends it early.
                if (guard) {
                    break;
                }
            }
        }

        // The watchdogs are stopped once the workers finish, so they stop checking and
        // reconnecting sessions.
        interruptMonitors();

        if (failure != null) {
            throw new TransferException(failure);
        }
    }

    synchronized public void cancel() {
        // Cancelling takes the failure path, so awaitCompletion then throws a TransferException
        // that wraps this InterruptedException.
        uncaughtException(null, new InterruptedException(lookupName));
    }

    private static char[] stringToChars(String text) {
        char[] chars = text.toCharArray();

        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 59);
        }

        return chars;
    }

    private static String decodeToString(char[] input) {
        int length = input.length;

        for (int i = 0; length > i; i++) {
            char[] chars = input;
            int pos = i;
            // Each character is XORed with a key chosen by its position mod 5, after stringToChars
            // has already XORed a one-character input once.
            chars[pos] = (char) (chars[pos] ^ (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 59 : 82 : 89 : 4 : 63));
            length = chars.length;
        }

        return new String(input).intern();
    }
}
