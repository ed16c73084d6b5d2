/*
 * Callback contract a handler implements to receive a HandlerEvent2.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface DataEventHandler3 extends EventHandler {

    void onEvent(HandlerEvent2 event);
}
