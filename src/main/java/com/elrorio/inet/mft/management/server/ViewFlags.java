package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Answers {@link EmailConfigurationQuery}.
 */
public interface ViewFlags extends EventHandler {
    void fillStatus(EmailConfigurationQuery status);
}
