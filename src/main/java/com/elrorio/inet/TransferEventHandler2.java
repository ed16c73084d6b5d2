package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles <code>ContextEvent3</code>s.
 */
public interface TransferEventHandler2 extends EventHandler {

    void handle(ContextEvent3 event);
}
