/*
 * Callback contract for handlers that receive AccountTemplateEvent2 during its dispatch.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface AccountTemplateEventHandler extends EventHandler {
    
	public void handle(AccountTemplateEvent2 event);

}
