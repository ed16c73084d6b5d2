package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface SetSyslogServiceMsg$Handler extends EventHandler {
    void handle(SetSyslogServiceMsg event);
}
