/*
 * Handler contract for receiving ServiceChangeEvent notifications through onServiceEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface ServiceEventHandler2
extends EventHandler {
    public void onServiceEvent(ServiceChangeEvent event);
}
