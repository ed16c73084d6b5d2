/*
 * Base for tasks that run a list of TransferJob items one at a time, with an optional pause
 * between them. Before running, prepareItem gives each job the sequence's channel, settings and
 * target. After running, the job's description and error are copied back onto the sequence.
 * Walking the list is left to subclasses, which use runItem and pause.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.util.ArrayList;
import java.util.List;

public abstract class TaskSequence extends AbstractProtocolTask {
    private final static long serialVersionUID = 0L;
    protected final List items = new ArrayList();
    protected long delay = 0L;
    private static final String messages;

    public TaskSequence() {
    }

    /**
     * The copy gets a new list but shares the same job objects, so changing a job affects both
     * sequences.
     */
    protected TaskSequence(TaskSequence other) {
        super(other);
        items.addAll(other.items);
        delay = other.delay;
    }

    /**
     * Null jobs are rejected on add and set, so these methods never put null into items.
     */
    public void addItem(TransferJob job) {
        Assert.notNull(job);
        items.add(job);
    }

    public void setItem(TransferJob job, int index) {
        Assert.notNull(job);
        // index must already exist, because set replaces an entry and never grows the list; an
        // out-of-range index throws IndexOutOfBoundsException.
        items.set(index, job);
    }

    public void removeItem(TransferJob job) {
        // Removes the first entry equal to job, and does nothing if the job is absent.
        items.remove(job);
    }

    public void removeItemAt(int index) {
        items.remove(index);
    }

    public void clear() {
        items.clear();
    }

    public long getDelay() {
        return delay;
    }

    public void setDelay(long newDelay) {
        // A negative delay fails the assertion, and zero means pause returns at once.
        Assert.greaterOrEqual(newDelay, 0L, messages);
        delay = newDelay;
    }

    protected void runItem(TransferJob job) {
        prepareItem(job);
        job.run();
        // A null or empty description leaves messages2 as it was, while error is overwritten after
        // every job.
        if (job.getDescription() != null &&
                job.getDescription().length() > 0) {
            messages2 = job.getDescription();
        }
        error = job.getError();
    }

    protected void prepareItem(TransferJob job) {
        job.setOptions(channel);
        job.setKind(settings);
        job.setName(target);
    }

    protected void pause() {
        if (delay == 0L) {
            return;
        }
        try {
            // An interrupt ends the pause early and is not passed on.
            Thread.sleep(delay);
        } catch (InterruptedException e) {
        }
    }

    static {
        messages = xorDecode(toXorChars(""));
    }

    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            // A one-character input gets this extra XOR before xorDecode applies its own index-0
            // key.
            chars[0] ^= 0x20;
        }
        return chars;
    }

    // decodes an obfuscated string constant
    private static String xorDecode(char[] chars) {
        // Each char is XORed in place with a key chosen by its index modulo 5, and the result is
        // interned.
        char[] decoded = chars;
        for (int counter = 0, count = decoded.length; counter < count; counter++) {
            int key;
            switch (counter % 5) {
                case 0:
                    key = 24;
                    break;
                case 1:
                    key = 123;
                    break;
                case 2:
                    key = 120;
                    break;
                case 3:
                    key = 111;
                    break;
                default:
                    key = 32;
                    break;
            }
            decoded[counter] ^= key;
        }

        return new String(decoded).intern();
    }
}
