package com.elrorio.inet.queue;

import java.util.LinkedList;

/**
 * A first-in first-out queue of the replies a channel or connection waits for;
 * {@link #take()} blocks until a reply is there.
 */
public class ResponseQueue {
    private final LinkedList items = new LinkedList();

    public synchronized void put(Object item) {
        items.addLast(item);
        notifyAll();
    }

    public synchronized Object take() {
        while (items.isEmpty()) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
        return items.removeFirst();
    }

    public synchronized boolean isEmpty() {
        return items.isEmpty();
    }

    public synchronized void clear() {
        items.clear();
    }
}
