/*
 * Callback type that AppletUiMsg.accept casts its handler to and calls.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.messages;

import com.elrorio.util.event.EventHandler;

public interface AppletUiMsg$Handler extends EventHandler {

    void handle(AppletUiMsg msg);

}
