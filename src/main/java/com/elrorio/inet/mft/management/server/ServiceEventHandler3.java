/*
 * Contract for event handlers that receive ServiceNotification objects through handleServiceEvent.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.ServiceNotification;
import com.elrorio.util.event.EventHandler;

public interface ServiceEventHandler3 extends EventHandler {

    void handleServiceEvent(ServiceNotification e);
}
