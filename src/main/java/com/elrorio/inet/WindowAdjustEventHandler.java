package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface WindowAdjustEventHandler extends EventHandler {

    void onWindowAdjust(LongRangeEvent event);

}
