package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface IndexedEventHandler extends EventHandler {

    void fillRecentEntries(IndexedRequest request);
}
