/*
 * Callback contract a handler implements to receive a StringCommand3.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ResultEventHandler6 extends EventHandler {

    void onEvent(StringCommand3 command);
}
