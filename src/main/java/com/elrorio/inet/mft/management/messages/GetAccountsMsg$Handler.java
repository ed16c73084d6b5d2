/*
 * Callback type that GetAccountsMsg.accept casts its handler to.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface GetAccountsMsg$Handler extends EventHandler {
   void handle(GetAccountsMsg message);
}
