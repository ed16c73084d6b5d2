package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles <code>PayloadCommand</code>s.
 */
public interface PayloadCommandHandler extends EventHandler {

    void handlePayload(PayloadCommand event);
}
