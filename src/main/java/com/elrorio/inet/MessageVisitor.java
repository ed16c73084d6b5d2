package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface MessageVisitor extends EventHandler {
    void visit(ValueCommand event);
}
