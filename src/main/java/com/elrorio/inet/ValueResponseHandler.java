package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles <code>ValueResponse</code>s.
 */
public interface ValueResponseHandler extends EventHandler {

    void handleValue(ValueResponse event);
}
