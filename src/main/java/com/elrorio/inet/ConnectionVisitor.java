package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ConnectionVisitor extends EventHandler {
    void visit(SimpleCommand event);
}
