/*
 * Base event whose source is a ConnectionContext; getProtocolContext casts the stored context back
 * to that type. fireHandlers, fire, dispatch and dispatchHandlers each only call iterateHandlers.
 */
package com.elrorio.inet;

import com.elrorio.util.event.AbstractEvent;

public abstract class ContextEvent2 extends AbstractEvent {

    protected ContextEvent2(ConnectionContext source) {
        super(source);
    }

    public ConnectionContext getProtocolContext() {
        return (ConnectionContext) getContext();
    }

    public void fireHandlers() {
        iterateHandlers();
    }

    public void fire() {
        iterateHandlers();
    }

    public void dispatch() {
        iterateHandlers();
    }

    public void dispatchHandlers() {
        iterateHandlers();
    }
}
