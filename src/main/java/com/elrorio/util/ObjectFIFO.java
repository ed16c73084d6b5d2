package com.elrorio.util;

import java.util.LinkedList;

/**
 * A bounded first-in first-out queue; adding waits while it is full, taking waits while it is empty.
 */
public class ObjectFIFO {

    private final LinkedList<Object> items = new LinkedList<Object>();
    private final int capacity;

    public ObjectFIFO(int capacity) {
        Assert.greater(capacity, 0L, null);
        this.capacity = capacity;
    }

    public synchronized boolean isEmpty() {
        return items.isEmpty();
    }

    /**
     * Adds the item, waiting while the queue is full.
     *
     * @throws InterruptedException if the thread is interrupted while waiting
     */
    public synchronized void add(Object item) throws InterruptedException {
        while (items.size() >= capacity) {
            wait();
        }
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
        Object item = items.removeFirst();
        notifyAll();
        return item;
    }

    /**
     * Takes all the items, waiting until there is at least one.
     *
     * @throws InterruptedException if the thread is interrupted while waiting
     */
    public synchronized Object[] removeAll() throws InterruptedException {
        while (items.isEmpty()) {
            wait();
        }
        Object[] all = items.toArray();
        items.clear();
        notifyAll();
        return all;
    }

}
