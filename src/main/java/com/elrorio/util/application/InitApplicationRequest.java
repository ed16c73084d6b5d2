/*
 * Pre-startup request: fire runs the inherited handler pass and then assertNoErrors, which may
 * throw RequestException, and accept casts each handler it receives to the nested Handler
 * interface.
 */
package com.elrorio.util.application;

import com.elrorio.util.event.AbstractRequest;
import com.elrorio.util.event.AbstractRequest.RequestException;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Request to initiate an application before startup.
 */
public class InitApplicationRequest extends AbstractRequest {

    public static boolean initialized;

    /**
     * Create instance
     *
     * @param eventContext instance
     */
    public InitApplicationRequest(EventContext eventContext) {
        super(eventContext);
    }

    /**
     * The check comes after the handler pass so it sees what that pass left behind; swapping the
     * two calls would check before any handler ran.
     */
    public void fire() throws AbstractRequest.RequestException {
        iterateHandlers();
        assertNoErrors();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /**
     * Receives {@link InitApplicationRequest} objects.
     */
    public interface Handler extends EventHandler {

        void handle(InitApplicationRequest request);

    }
}
