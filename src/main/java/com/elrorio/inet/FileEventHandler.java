package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Event handler callback interface for events of type <code>RawPayload</code>.
 *
 * @see RawPayload
 */
public interface FileEventHandler extends EventHandler {
    void onFile(RawPayload event);
}
