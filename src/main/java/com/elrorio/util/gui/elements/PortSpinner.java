package com.elrorio.util.gui.elements;

/**
 * A spinner of TCP/UDP port numbers.
 */
public class PortSpinner extends IntegerSpinner {
    private static final long MIN_PORT = 1L;
    private static final long MAX_PORT = 65535L;

    public PortSpinner(long min, long max, long value) {
        super(min, max, 1L, value);
    }

    public PortSpinner(long min, long max) {
        this(min, max, min);
    }

    public PortSpinner(long value) {
        this(MIN_PORT, MAX_PORT, value);
    }

    public PortSpinner() {
        this(MIN_PORT, MAX_PORT);
    }
}
