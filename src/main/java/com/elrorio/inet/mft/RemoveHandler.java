package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface RemoveHandler extends EventHandler {

    void removeData( DataRemoveEvent event );

}
