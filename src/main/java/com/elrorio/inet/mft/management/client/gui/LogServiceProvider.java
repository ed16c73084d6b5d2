package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface LogServiceProvider extends EventHandler {
    void onServiceAccessRequest(ServiceAccessEvent event);
}
