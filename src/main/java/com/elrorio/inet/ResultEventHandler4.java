package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles <code>PayloadResponseEvent</code>s: unwraps a signature blob of its algorithm.
 */
public interface ResultEventHandler4 extends EventHandler {

    void onResult(PayloadResponseEvent event);
}
