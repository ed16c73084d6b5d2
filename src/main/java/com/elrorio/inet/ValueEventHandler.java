package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ValueEventHandler extends EventHandler {

    void handleTextRequest(TextRequest request);

}
