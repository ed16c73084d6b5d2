/*
 * Listener interface whose single callback takes an AccountTemplateEvent.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface ModuleEventHandler extends EventHandler {

    void handle(AccountTemplateEvent event);
}
