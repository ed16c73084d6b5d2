package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles <code>HostKeyEvent</code>s: decodes a host key blob of its algorithm.
 */
public interface StatusEventHandler2 extends EventHandler {

    void onStatus(HostKeyEvent event);
}
