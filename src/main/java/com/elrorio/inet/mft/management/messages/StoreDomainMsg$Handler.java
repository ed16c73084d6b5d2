/*
 * Callback type that StoreDomainMsg.accept casts its EventHandler to.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface StoreDomainMsg$Handler extends EventHandler
{

    public abstract void handle(StoreDomainMsg storedomainmsg);
}
