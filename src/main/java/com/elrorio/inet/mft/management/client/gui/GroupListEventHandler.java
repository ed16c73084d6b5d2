package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface GroupListEventHandler extends EventHandler {
    void handleGroupList(GroupListEvent event);
}
