package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles <code>ByteArrayEvent</code>s.
 */
public interface ByteArrayEventHandler extends EventHandler {

    void onEvent(ByteArrayEvent event);
}
