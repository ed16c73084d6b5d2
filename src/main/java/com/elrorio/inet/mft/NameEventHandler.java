/*
 * Callback interface through which NameEvent instances reach their handlers.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface NameEventHandler extends EventHandler {

    void handle( NameEvent nameEvent );

}
