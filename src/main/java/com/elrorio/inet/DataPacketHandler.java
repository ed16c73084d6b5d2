package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of the SFTP SETSTAT request.
 */
public interface DataPacketHandler extends EventHandler {
    void onDataPacket(DataPacket2 event);
}
