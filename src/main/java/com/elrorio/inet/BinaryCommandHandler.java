package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface BinaryCommandHandler extends EventHandler {

    void handleBinaryCommand(BinaryCommand event);

}
