package com.elrorio;

import java.util.Vector;

/**
 * The {@link RemoteEventListener}s that events are relayed to.
 */
public class ListenerRegistry {

    private final Vector listeners = new Vector();

    public synchronized void addListener(RemoteEventListener listener) {
        listeners.addElement(listener);
    }

    public synchronized void removeListener(RemoteEventListener listener) {
        listeners.removeElement(listener);
    }

    /**
     * @return a copy of the registry's listeners
     */
    static synchronized Vector getListeners(ListenerRegistry registry) {
        return (Vector) registry.listeners.clone();
    }
}
