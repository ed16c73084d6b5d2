/*
 * Callback that StartDomainMsg.accept casts its handler to and invokes.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface StartDomainMsg$Handler extends EventHandler {

    void handle(StartDomainMsg msg);
}
