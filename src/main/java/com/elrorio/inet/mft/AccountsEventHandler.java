/*
 * Callback type that AccountsEvent casts its handlers to; it answers through setAccounts.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface AccountsEventHandler extends EventHandler {


    void onAccountsEvent(AccountsEvent event);
}
