/*
 * Callback interface through which AccountEvent2 events reach their handlers.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface AccountEvent2Handler extends EventHandler {

    void handle( AccountEvent2 accountEvent2 );

}
