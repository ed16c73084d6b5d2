/*
 * Callback contract for receiving a KeyValueEvent from the event system.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.event.EventHandler;

public interface BlockedTaskHandler extends EventHandler {

    public void handleTask(KeyValueEvent keyValueEvent);

}
