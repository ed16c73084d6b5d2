package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface DataPacket2Handler extends EventHandler {
    void onDataPacket(DataPacket2 event);
}
