package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface UpperCaseValueEventHandler extends EventHandler {
    void visit(UpperCaseValueEvent event);
}
