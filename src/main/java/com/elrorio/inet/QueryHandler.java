/*
 * Callback for handlers that receive MessageEvent objects through onMessage.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface QueryHandler extends EventHandler {
    void onMessage(MessageEvent event);
}
