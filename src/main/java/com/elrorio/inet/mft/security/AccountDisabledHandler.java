/*
 * Callback contract for receiving an AccountDisabledEvent from the event system.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.event.EventHandler;

public interface AccountDisabledHandler extends EventHandler {

    public void handle(AccountDisabledEvent disabledEvent);

}
