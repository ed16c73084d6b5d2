/*
 * Event-framework callback for handlers that receive DataCommand3 events.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface DataCommandListener extends EventHandler
{
    void handle(DataCommand3 evt);
}
