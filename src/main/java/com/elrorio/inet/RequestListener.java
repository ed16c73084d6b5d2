package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles <code>DataCommand</code>s.
 */
public interface RequestListener extends EventHandler {

    void onData(DataCommand event);
}
