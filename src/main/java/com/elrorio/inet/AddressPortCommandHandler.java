package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface AddressPortCommandHandler extends EventHandler {
    void onCommandEvent(CommandEvent event);
}
