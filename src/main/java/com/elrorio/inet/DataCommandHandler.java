package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles <code>DataCommand3</code>s.
 */
public interface DataCommandHandler extends EventHandler {

    void handle(DataCommand3 event);
}
