package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles <code>RangeCommand</code>s.
 */
public interface RangeEventHandler extends EventHandler {

    void handleRange(RangeCommand event);
}
