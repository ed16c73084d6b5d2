package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles <code>BytesEvent</code>s: the peer's key exchange value.
 */
public interface BytesEventHandler extends EventHandler {

    void onBytesEvent(BytesEvent event);
}
