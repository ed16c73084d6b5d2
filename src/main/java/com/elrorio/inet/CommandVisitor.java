package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface CommandVisitor extends EventHandler {
    void visitStringParameterCommand(StringParameterCommand event);
}
