/*
 * Event handler contract whose single callback receives a StringParamEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface StringParamEventHandler extends EventHandler {

    void handle31(StringParamEvent event);
}
