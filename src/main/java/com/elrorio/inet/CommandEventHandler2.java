/*
 * Callback contract a handler implements to receive a StatusEvent2.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface CommandEventHandler2 extends EventHandler {

    void onEvent(StatusEvent2 event);
}
