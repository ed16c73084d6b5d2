/*
 * Callback interface through which NotificationEvent instances reach their handlers.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface NotificationEventHandler extends EventHandler {

    void handle( NotificationEvent notificationEvent );

}
