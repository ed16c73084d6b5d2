/*
 * Callback for handlers that receive an AccountTemplatesEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface ComponentChangeHandler extends EventHandler {
    public void handle(AccountTemplatesEvent e);
}
