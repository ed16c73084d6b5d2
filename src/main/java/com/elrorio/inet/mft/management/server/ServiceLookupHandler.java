/*
 * Event handler interface with a single callback for DescriptorRegistrationEvent.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ServiceLookupHandler extends EventHandler {
   void handle(DescriptorRegistrationEvent event);
}
