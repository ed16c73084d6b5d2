package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Event handler callback interface for events of type <code>NoParamCommand</code>.
 *
 * @see NoParamCommand
 */
public interface RequestEventHandler4 extends EventHandler {
    void handle(NoParamCommand event);
}
