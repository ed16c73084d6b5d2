package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles <code>ContextEvent4</code>s.
 */
public interface ContextHandler extends EventHandler {

    void handle(ContextEvent4 event);
}
