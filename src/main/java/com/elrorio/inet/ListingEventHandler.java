package com.elrorio.inet;

/**
 * Told when an SSH session channel has closed.
 */
public interface ListingEventHandler {

    void sessionClosed(AbstractSession session);
}
