/*
 * Called with each RenameRequest that RenameRequest.accept dispatches.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface RenameRequestHandler extends EventHandler {

    public void handle(RenameRequest request);

}
