package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of the file range command message {@link RangeRequest2} (path, optional start and end).
 */
public interface SettingsChangedEvent extends EventHandler {
    void onRangeRequest(RangeRequest2 request);
}
