package com.elrorio.util;

import java.util.LinkedList;

/**
 * An unbounded first-in first-out queue; taking an item waits until one is there.
 */
public class FIFO {

    private final LinkedList<Object> items = new LinkedList<Object>();

    public synchronized void add(Object item) {
        items.addLast(item);
        notifyAll();
    }

    /**
     * Takes the oldest item, waiting until there is one.
     *
     * @throws InterruptedException if the thread is interrupted while waiting
     */
    public synchronized Object remove() throws InterruptedException {
        while (items.isEmpty()) {
            wait();
        }
        return items.removeFirst();
    }

    public synchronized int getSize() {
        return items.size();
    }

}
