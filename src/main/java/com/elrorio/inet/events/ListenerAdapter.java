/*
 * Implements every InetListener callback as a no-op, so a subclass overrides only the events it
 * needs.
 */
package com.elrorio.inet.events;

/**
 * Empty implementation of the InetListener interface.
 */
public class ListenerAdapter implements InetListener {

    public void onMessage(MessageEvent e) {}

    public void onError(ErrorEvent2 e) {}

    public void onWarning(WarningEvent e) {}

    public void onConnection(ConnectionEvent e) {}

    public void onProgress(ProgressEvent e) {}

    public void onState(StateEvent e) {}
    
}
