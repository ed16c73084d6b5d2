package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface FactsListRequestHandler extends EventHandler {
    void handle8(FactsListRequest request);
}
