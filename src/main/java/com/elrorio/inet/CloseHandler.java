package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles <code>ByteArrayPairMessage</code>s.
 */
public interface CloseHandler extends EventHandler {

    void handle(ByteArrayPairMessage event);
}
