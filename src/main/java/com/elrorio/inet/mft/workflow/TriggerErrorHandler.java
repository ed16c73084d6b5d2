/*
 * A callback that TriggerErrorEvent.accept casts each handler to, then calls with the event.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.util.event.EventHandler;

public interface TriggerErrorHandler extends EventHandler {

    void handle(TriggerErrorEvent event);
}
