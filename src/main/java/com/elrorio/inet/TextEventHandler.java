/*
 * Adds handleTextEvent, which takes a TextEvent, to the generic EventHandler type.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface TextEventHandler extends EventHandler {
    void handleTextEvent(TextEvent textEvent);
}
