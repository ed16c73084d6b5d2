/*
 * Event handler type that ErrorMsg's event accept casts to and calls.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.util.event.EventHandler;

public interface ErrorMsg$Handler extends EventHandler {

    public void handle(ErrorMsg error);

}
