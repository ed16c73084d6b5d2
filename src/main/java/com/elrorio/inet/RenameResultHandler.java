/*
 * Event handler interface that receives IndexedCommand results through its single onRenameResult
 * callback.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface RenameResultHandler extends EventHandler {
    void onRenameResult(IndexedCommand command);
}
