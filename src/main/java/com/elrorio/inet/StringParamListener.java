/*
 * Event-framework callback for handlers that receive StringParamEvent2 events.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface StringParamListener extends EventHandler
{
    void handle(StringParamEvent2 evt);
}
