/*
 * Event-framework callback for handlers that receive KeyExchangeMessage events.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface KeyExchangeListener extends EventHandler
{
    void handle(KeyExchangeMessage evt);
}
