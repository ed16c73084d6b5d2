package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of the SFTP READ request.
 */
public interface jo extends EventHandler {
    void handleCommand(ChannelAttribute event);
}
