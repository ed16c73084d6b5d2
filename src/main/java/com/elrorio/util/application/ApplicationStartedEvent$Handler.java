package com.elrorio.util.application;

import com.elrorio.util.event.EventHandler;

/**
 *
 * Event handler
 *
 */
public interface ApplicationStartedEvent$Handler extends EventHandler {
    
    /**
     * Handle event
     *
     * @param event           event instance
     */
    void handle(ApplicationStartedEvent event);
    
}
