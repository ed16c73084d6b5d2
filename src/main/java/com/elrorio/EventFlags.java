package com.elrorio;

/**
 * Event dispatch guards; while zero, an event goes to every listener.
 */
final class EventFlags {

    static int singlePass;

    private EventFlags() {
    }
}
