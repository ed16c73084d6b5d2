/*
 * Callback type that StoreAccountTemplateMsg.accept casts its EventHandler to before calling
 * handle.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface StoreAccountTemplateMsg$Handler extends EventHandler
{

    public abstract void handle(StoreAccountTemplateMsg storeaccounttemplatemsg);
}
