package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface StringHandler extends EventHandler {
    void onString(StringCommand event);
}
