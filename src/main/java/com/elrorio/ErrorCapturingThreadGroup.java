/*
 * Runs one TransferTask and hands any exception thrown inside the group back to the thread that
 * waits for it. setThread must be called before waitForCompletion, which polls the task every 10
 * ms until it is no longer alive and then rethrows a recorded failure wrapped in a
 * TransferException. uncaughtException records the failure and interrupts the group.
 */
package com.elrorio;

public class ErrorCapturingThreadGroup extends ThreadGroup {
    TransferTask thread = null;
    Throwable failure = null;

    private static final String lookupName = decodeToString(stringToChars(""));

    public ErrorCapturingThreadGroup() {
        super(lookupName);
    }

    public void setThread(TransferTask thread) {
        this.thread = thread;
    }

    public void waitForCompletion() throws TransferException {
        int guard = PathUtils.abortFlag;
        while (thread.isAlive()) {
            try {
                Thread.sleep(10L);
            } catch (InterruptedException e) {
                // An interrupt normally keeps the wait going; only a nonzero flag, read once on
                // entry, ends the wait early.
                if (guard != 0) {
                    break;
                }
            }
        }
        if (failure != null) {
            throw new TransferException(failure);
        }
    }

    public synchronized void uncaughtException(Thread t, Throwable e) {
        // Only the latest failure is kept, so a second uncaught exception replaces the first.
        failure = e;
        interrupt();
    }

    private static char[] stringToChars(String v) {
        char[] values = v.toCharArray();

        if (values.length == 1) {
            values[0] = (char) (values[0] ^ 60);
        }

        return values;
    }

    private static String decodeToString(char[] values) {
        int length = values.length;

        for (int i = 0; length > i; i++) {
            char[] chars = values;
            int pos = i;
            // Each character is XORed with a key chosen by its position mod 5, after stringToChars
            // has already XORed a one-character input once.
            chars[pos] = (char) (chars[pos] ^ (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 60 : 36 : 57 : 69 : 38));
            length = chars.length;
        }

        return new String(values).intern();
    }
}
