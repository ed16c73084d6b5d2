package com.elrorio.inet.events;

import java.util.EventListener;

/**
 * Listener for error, warning, connection, progress, message and state events.
 */
public interface InetListener extends EventListener {
    
    /**
     * Called when an error occurs
     * @param e ErrorEvent
     */
    public void onError(ErrorEvent2 e);
    
    /**
     * Called when a warning occurs
     * @param e WarningEvent
     */
    public void onWarning(WarningEvent e);

    /**
     * Called when the connection state changes.
     * @param e ConnectionEvent
     */
    public void onConnection(ConnectionEvent e);
    
    /**
     * Called when bytes transfer state changes.
     * @param e ProgressEvent
     */
    public void onProgress(ProgressEvent e);

    /**
     * Called when a message event occurs.
     * @param e MessageEvent
     */
    public void onMessage(MessageEvent e);

    /**
     * Called when the state changes.
     * @param e StateEvent
     */
    public void onState(StateEvent e);
    
}
