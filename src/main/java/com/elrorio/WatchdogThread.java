/*
 * Watches one WorkerThread. Each cycle sleeps in WATCHDOG_INTERVAL steps for about defaultDelay ms
 * and checks between steps whether the worker has finished or this thread was aborted. It then
 * asks the worker's session whether it is ready, reconnects if it is not, and fires a NumberValue
 * event carrying the worker's index. Reconnect failures are counted, and once the count reaches
 * the worker's maxAttempts a TransferException is passed to the thread group's uncaughtException.
 */
package com.elrorio;

public class WatchdogThread extends ThreadBase {
    static {
        // The declaration below has no initializer, so this value stands.
        defaultDelay = 60000;
    }

    public static int defaultDelay;

    WorkerThread owner = null;
    /**
     * This is fixed per instance at construction, and integer division drops any remainder, so
     * changing defaultDelay later only affects new watchdogs. For example, an interval of 1000
     * would give 60000 / 1000 = 60 sleeps.
     */
    private int iterations = defaultDelay / ThreadBase.WATCHDOG_INTERVAL;
    private static final String[] lookupNames = new String[] { decodeToString(stringToChars("")),
            decodeToString(stringToChars(""))
    };

    public WatchdogThread(WorkerThread worker) {
        // The watchdog joins the worker's group, so the failures it reports reach that group's
        // uncaughtException.
        super(worker.getThreadGroup(), lookupNames[1] + worker.index);

        owner = worker;
    }

    public void run() {
        boolean guard = ThreadBase.singlePass;
        int attempt = 0;
        boolean isReady = false;

        while (owner != null && owner.isAlive()) {
            try {
                _monitorTaskStateSync();

                // An InterruptedException from sleep is caught by the outer catch and ends the
                // cycle.
                for (int i = 0; i < iterations; ++i) {
                    sleep(ThreadBase.WATCHDOG_INTERVAL);
                    _monitorTaskStateSync();

                    if (guard) {
                        break;
                    }
                }

                // The counter restarts at 1 each cycle. With maxAttempts 3, the first two failures
                // only advance it, and the third is reported.
                attempt = 1;
                isReady = false;

                while (!isReady) {
                    try {
                        isReady = owner.session.isReady();

                        if (!isReady) {
                            owner.session.reconnect();
                        }
                    } catch (Exception e) {
                        // the attempt counter only advances on failures below the limit
                        if (attempt >= owner.maxAttempts) {
                            TransferException ex = new TransferException(lookupNames[0] + attempt);

                            // The report goes to the worker's group rather than being thrown, so
                            // the run loop itself keeps going.
                            getThreadGroup().uncaughtException(this, ex);

                            if (guard) {
                                attempt++;
                            }
                        } else {
                            attempt++;
                        }

                        if (guard) {
                            break;
                        }
                    }
                }

                // The event is only fired after the session has reported itself ready.
                owner.client.fireEvent(new NumberValue(owner.index));
            } catch (Exception e) {
                if (guard) {
                    break;
                }
            }
        }
    }

    /**
     * Ends the watch (by an exception) once the worker has finished, waiting
     * for its end, or when this thread was interrupted.
     */
    private void _monitorTaskStateSync() throws TransferException {
        // Once the worker is done, this waits for it to end, so the isAlive check in run fails and
        // the watch stops.
        if (owner.done) {
            try {
                owner.join();
            } catch (InterruptedException e) {
                // checked again by the caller's loop
            }
            // Throwing here aborts the current cycle through the outer catch in run.
            throw new TransferException(new InterruptedException());
        }
        checkAborted();
    }

    public void interrupt() {
        super.interrupt();
    }

    private static char[] stringToChars(String text) {
        char[] chars = text.toCharArray();

        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 65);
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
            chars[pos] = (char) (chars[pos] ^ (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 65 : 106 : 98 : 50 : 60));
            length = chars.length;
        }

        return new String(input).intern();
    }
}
