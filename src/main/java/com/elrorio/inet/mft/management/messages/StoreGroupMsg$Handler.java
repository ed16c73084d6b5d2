/*
 * Callback type that StoreGroupMsg.accept casts its EventHandler to.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface StoreGroupMsg$Handler extends EventHandler
{

    public abstract void handle(StoreGroupMsg storegroupmsg);
}
