/*
 * Event handler interface that receives FileEvent2 instances through its single onFileEvent
 * callback.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface FileEventHandler2 extends EventHandler {
    void onFileEvent(FileEvent2 event);
}
