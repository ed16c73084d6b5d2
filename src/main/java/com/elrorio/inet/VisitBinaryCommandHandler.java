package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles <code>BinaryCommand</code>s.
 */
public interface VisitBinaryCommandHandler extends EventHandler {

    void visitBinaryCommand(BinaryCommand event);
}
