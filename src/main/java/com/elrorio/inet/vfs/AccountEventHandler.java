package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface AccountEventHandler extends EventHandler {
    public void onUploadAborted(AccountEvent event);
}
