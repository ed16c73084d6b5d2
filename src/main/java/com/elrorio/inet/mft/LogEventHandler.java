/*
 * Listener interface whose single callback takes a ServiceNotification.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface LogEventHandler extends EventHandler {

    void handle(ServiceNotification event);
}
