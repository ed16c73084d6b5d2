/*
 * Handler contract for receiving RangeEvent notifications.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ChannelEventHandler5 extends EventHandler {

    void onEvent(RangeEvent rangeEvent);
}
