package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/**
 * Receives a DeleteServiceMessage when that message is dispatched through accept.
 */
public interface DeleteServiceMessage$Handler extends EventHandler {
    public void handle(DeleteServiceMessage messsage);
}
