/*
 * Event handler contract notified of status events carried as HandledEvent2 objects.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ResultEventHandler7 extends EventHandler {
    void onStatusEvent(HandledEvent2 event);
}
