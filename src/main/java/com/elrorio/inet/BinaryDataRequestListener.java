/*
 * Event handler type whose one method takes a BinaryDataRequest event.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface BinaryDataRequestListener extends EventHandler {
    void handleEvent(BinaryDataRequest event);
}
