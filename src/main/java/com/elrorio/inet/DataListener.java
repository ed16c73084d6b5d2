/*
 * Event-framework callback for handlers that receive Packet events.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface DataListener extends EventHandler
{
    void handle(Packet evt);
}
