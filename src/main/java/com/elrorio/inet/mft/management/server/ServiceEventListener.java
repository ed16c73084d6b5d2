/*
 * Contract for event handlers that receive ServiceStartRequest objects through handleServiceEvent.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ServiceEventListener extends EventHandler {

    void handleServiceEvent(ServiceStartRequest e);
}
