/*
 * Callback interface for handlers that receive a DomainCreatedEvent through onTaskEvent.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface TaskEventHandler extends EventHandler {


    void onTaskEvent(DomainCreatedEvent event);
}
