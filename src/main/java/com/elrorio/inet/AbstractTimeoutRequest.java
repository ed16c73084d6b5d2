/*
 * Base for requests that carry a long value fixed at construction and are dispatched by wrapping
 * themselves in a SourcedEvent with their context. send, transmit and execute all take that same
 * dispatch path.
 */
package com.elrorio.inet;

import com.elrorio.util.event.HandleException;

public abstract class AbstractTimeoutRequest extends BaseRequest {

    protected final static int MAX_TIMEOUT = 10;

    public static long timeoutFor(ServiceContext context) {
        return SessionAttributes.nextSequenceNumber(context);
    }

    protected static int clampToLimit(int value) {
        // Caps the value at MAX_TIMEOUT: 25 gives 10, 7 stays 7, and negative values pass through
        // unchanged.
        return value < MAX_TIMEOUT ? value : MAX_TIMEOUT;
    }

    protected final long timeout;

    protected AbstractTimeoutRequest(ServiceContext context, long timeout) {
        super(context);
        this.timeout = timeout;
    }

    public long getTimeout() {
        return timeout;
    }

    public long getRequestId() {
        return timeout;
    }

    public void send() {
        execute();
    }

    public void transmit() {
        execute();
    }

    public void execute() {
        try {
            new SourcedEvent(getContext(), this).dispatch();
        } catch (HandleException e) {
        }
    }

}
