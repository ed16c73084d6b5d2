package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/**
 * Receives a DomainsMsg when that message is dispatched through accept.
 */
public interface DomainsMsg$Handler extends EventHandler {
    public void handle(DomainsMsg msg);
}
