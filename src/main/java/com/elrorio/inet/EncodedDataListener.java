/*
 * Event-framework callback for handlers that receive EncodedData events.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface EncodedDataListener extends EventHandler
{
    void handle(EncodedData evt);
}
