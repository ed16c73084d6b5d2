/*
 * Callback type that GroupsMsg.accept casts its EventHandler to.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface GroupsMsg$Handler extends EventHandler {
    public void handle(GroupsMsg message);
}
