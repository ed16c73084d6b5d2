/*
 * Callback type that StopDomainsMsg.accept casts its EventHandler to.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface StopDomainsMsg$Handler extends EventHandler
{

    public abstract void handle(StopDomainsMsg stopdomainsmsg);
}
