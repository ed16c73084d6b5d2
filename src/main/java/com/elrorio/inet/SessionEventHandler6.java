/*
 * Event handler contract notified of data events carried as LongValueEvent2 objects.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface SessionEventHandler6 extends EventHandler {
    void onDataEvent(LongValueEvent2 event);
}
