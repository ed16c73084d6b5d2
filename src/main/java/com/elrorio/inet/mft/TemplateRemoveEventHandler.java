package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface TemplateRemoveEventHandler extends EventHandler {

    void removeTemplate( TemplateRemoveRequest request );

}
