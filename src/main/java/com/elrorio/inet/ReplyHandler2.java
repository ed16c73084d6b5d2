/*
 * Callback contract for handlers that receive an EmptyCommand through onReply.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ReplyHandler2 extends EventHandler {
    void onReply(EmptyCommand command);
}
