package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles <code>HandledEvent</code>s.
 */
public interface HandlerVisitor extends EventHandler {

    void handle(HandledEvent event);
}
