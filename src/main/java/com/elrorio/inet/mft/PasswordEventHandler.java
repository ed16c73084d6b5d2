/*
 * Callback interface through which PasswordEvent instances reach their handlers.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface PasswordEventHandler extends EventHandler {

    void handle( PasswordEvent event );

}
