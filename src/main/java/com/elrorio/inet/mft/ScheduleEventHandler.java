/*
 * Listener interface whose single callback takes a ServiceRequest.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface ScheduleEventHandler extends EventHandler {

    void handle(ServiceRequest event);
}
