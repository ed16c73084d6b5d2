/*
 * Event handler callback that receives NamedMessage events through handle7.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ReplyHandler
    extends EventHandler {

    void handle7(NamedMessage event);
}
