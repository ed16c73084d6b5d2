/*
 * Callback type that AccountEvent casts its handlers to; it answers through setAccount.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface AccountEventHandler extends EventHandler {


    void onAccountEvent(AccountEvent event);
}
