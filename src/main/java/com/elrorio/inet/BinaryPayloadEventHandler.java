package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles <code>BinaryPayloadEvent</code>s.
 */
public interface BinaryPayloadEventHandler extends EventHandler {

    void visit(BinaryPayloadEvent event);
}
