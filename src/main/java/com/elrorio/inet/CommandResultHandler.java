/*
 * Event handler interface that receives CommandResultEvent instances through its single onResult
 * callback.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface CommandResultHandler extends EventHandler {
    void onResult(CommandResultEvent event);
}
