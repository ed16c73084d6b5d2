package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ChannelFrameHandler extends EventHandler {

    void onFrame(TextPacket event);
}
