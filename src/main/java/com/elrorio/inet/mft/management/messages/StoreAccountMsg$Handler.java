/*
 * Callback type that StoreAccountMsg.accept casts its EventHandler to when dispatching.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface StoreAccountMsg$Handler extends EventHandler
{

    public abstract void handle(StoreAccountMsg storeaccountmsg);
}
