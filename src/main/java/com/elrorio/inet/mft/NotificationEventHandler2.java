/*
 * Listener interface whose single callback takes a GroupsEvent.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface NotificationEventHandler2 extends EventHandler {

    void handle(GroupsEvent event);
}
