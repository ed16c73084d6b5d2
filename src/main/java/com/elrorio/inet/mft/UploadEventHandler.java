/*
 * Callback interface for handlers that receive a ServiceEvent through onUploadEvent.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface UploadEventHandler extends EventHandler {


    void onUploadEvent(ServiceEvent event);
}
