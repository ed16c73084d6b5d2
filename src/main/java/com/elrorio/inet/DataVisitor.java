package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles <code>DataEvent</code>s.
 */
public interface DataVisitor extends EventHandler {

    void onData(DataEvent event);
}
