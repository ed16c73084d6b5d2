package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles <code>PlainMessage</code>s.
 */
public interface OutcomeEventHandler extends EventHandler {

    void onOutcome(PlainMessage event);
}
