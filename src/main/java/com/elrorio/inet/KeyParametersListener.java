package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles <code>KeyParametersEvent</code>s.
 */
public interface KeyParametersListener extends EventHandler {

    void onEvent(KeyParametersEvent event);
}
